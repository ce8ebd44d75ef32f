/*
 * Turns touch events into position, rotation and width changes for a linear shift band, and keeps
 * a LinearShiftView and a LineOverlayView in step with them. One finger pans the band centre, and
 * exactly two fingers rotate it and pinch its radius. A lift without movement moves the centre to
 * the tap point. Redraws pass secondaryBitmap as the original source and primaryBitmap as the
 * processed one, using mode 0 while a gesture runs and mode 1 when it ends. The constructor, then
 * init, must run before show or onTouchEvent.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melsano.man.shirt.photo.suit.editor.R;

public class RotateGestureHandler {
  private Context context;
  private boolean dragging;
  private Animation hideAnimation;
  /**
   * 1 marks a tap or show fade-in, 2 the fade-in started by a drag, and 3 the hide fade-out; the
   * animation callbacks branch on it.
   */
  private int state;
  private Animation tapAnimation;
  private Animation showAnimation;
  /**
   * Finger distance at the last pinch step; each move scales radius by the new distance divided by
   * this one.
   */
  private double pinchSpacing;
  private float rotation;
  private float radius;
  private Bitmap primaryBitmap;
  private Bitmap secondaryBitmap;
  private LinearShiftView shiftView;
  private LineOverlayView overlayView;
  private final FloatPoint currentRaw = new FloatPoint();
  private final FloatPoint firstPointer = new FloatPoint();
  private final FloatPoint secondPointer = new FloatPoint();
  /**
   * Raw position of the previous move, or -1, -1 after a pointer lifts, so that the next move only
   * re-baselines.
   */
  private final FloatPoint lastRaw = new FloatPoint();
  /**
   * Pointer positions from the previous two-finger step; they form the reference vector for the
   * next rotation step.
   */
  private final FloatPoint firstTouch = new FloatPoint();
  private final FloatPoint secondTouch = new FloatPoint();
  /**
   * Band centre in raw screen coordinates; drawLinearShift divides it by its scale.
   */
  private final FloatPoint offset = new FloatPoint();

  RotateGestureHandler(Context context) {
    this.context = context;
    int screenWidth = ViewUtils.getScreenWidth(context);
    // Both coordinates use half the screen width, so on a 1080-pixel-wide screen the centre starts
    // at 540, 540 and the radius at 405.
    float center = (screenWidth / 2);
    this.offset.setPosition(center, center);
    this.rotation = 0.0F;
    this.radius = (screenWidth * 0.375F);
  }

  /**
   * Draws nothing unless dragging is true, so redraws from the animation callbacks after a plain
   * tap do nothing; any Throwable is swallowed.
   */
  private void updateShift(int mode) {
    try {
      if (this.dragging) {
        this.shiftView.drawLinearShift(mode, this.offset.x, this.offset.y,
                                       this.rotation,
                                       this.radius, this.secondaryBitmap,
                                       this.primaryBitmap);
        this.shiftView.invalidate();
        this.overlayView
            .drawLines(this.offset.x, this.offset.y, this.rotation,
                       this.radius);
        this.overlayView.invalidate();
      }
    } catch (Throwable ignored) {
    }
  }

  /**
   * State is set before the animation starts because the shared listener reads it in both
   * callbacks.
   */
  private void startAnimation(View view, Animation animation,
                              int newState) {
    try {
      this.state = newState;
      view.startAnimation(animation);

      return;
    } catch (Exception ignored) {
    }
  }

  /**
   * fillAfter keeps the last alpha after an animation ends, and each animation gets a listener
   * that routes its events back to this handler.
   */
  private void configureAnimation(Animation animation) {
    animation.setFillAfter(true);
    animation.setFillEnabled(true);
    animation.setAnimationListener(new RotateAnimationListener());
  }

  /**
   * State 1 (tap or show fade-in) chains into the hide fade as state 3. State 3 ends with a mode 1
   * redraw and state 2 with a mode 0 redraw, and both then hide the overlay.
   */
  private void onAnimationEnded() {
    switch (state) {
    case 1:
      startAnimation(overlayView, hideAnimation, 3);
      break;
    case 3:
      updateShift(1);
      overlayView.setVisibility(View.GONE);
      break;
    case 2:
      updateShift(0);
      overlayView.setVisibility(View.GONE);
      break;
    }
  }

  /**
   * States 1 and 2 make the overlay visible. State 3 only redraws, leaving
   * visibility to the end callback.
   */
  private void onAnimationStarted() {
    switch (state) {
    case 3:
      updateShift(0);
      return;
    case 1:
      updateShift(0);
      break;
    case 2:
      break;
    default:
      return;
    }
    overlayView.setVisibility(View.VISIBLE);
  }

  private void loadAnimations() {
    tapAnimation = AnimationUtils.loadAnimation(context, R.anim.tinolpha_in);
    hideAnimation = AnimationUtils.loadAnimation(context,
                                                 R.anim.tinophoto_alpha_out);
    showAnimation = AnimationUtils.loadAnimation(context,
                                                 R.anim.tinophoto_alpha_in);
    configureAnimation(this.showAnimation);
    configureAnimation(this.tapAnimation);
    configureAnimation(this.hideAnimation);
  }

  void show() {
    shiftView.setVisibility(View.VISIBLE);
    startAnimation(this.overlayView, this.showAnimation,
                   1);
  }

  /**
   * Stores the views and bitmaps and loads the animations; show and onTouchEvent depend on all of
   * these.
   */
  void init(LinearShiftView shiftView,
            LineOverlayView overlayView,
            Bitmap primaryBitmap, Bitmap secondaryBitmap) {
    this.shiftView = shiftView;
    this.overlayView = overlayView;
    this.primaryBitmap = primaryBitmap;
    this.secondaryBitmap = secondaryBitmap;
    loadAnimations();
  }

  /**
   * Every event is consumed.
   */
  boolean onTouchEvent(MotionEvent motionEvent) {
    switch (motionEvent.getActionMasked()) {
      default:
        break;
      case MotionEvent.ACTION_DOWN:
        // The raw position is the pan baseline, while the view-relative pointer positions seed the
        // rotation vector.
        lastRaw.x = motionEvent.getRawX();
        lastRaw.y = motionEvent.getRawY();
        firstTouch.x = motionEvent.getX(0);
        firstTouch.y = motionEvent.getY(0);

        if (motionEvent.getPointerCount() >= 2) {
          secondTouch.x = motionEvent.getX(1);
          secondTouch.y = motionEvent.getY(1);
        }

        // A fresh single touch clears dragging, so a lift with no move counts as a tap.
        if (motionEvent.getPointerCount() == 1) {
          this.dragging = false;
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        firstTouch.x = motionEvent.getX(0);
        firstTouch.y = motionEvent.getY(0);

        if (motionEvent.getPointerCount() >= 2) {
          secondTouch.x = motionEvent.getX(1);
          secondTouch.y = motionEvent.getY(1);
          // This is the baseline for the first pinch ratio in the two-finger move branch.
          this.pinchSpacing = ViewUtils.getFingerDistance(motionEvent);
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // The sentinel stops the next move from counting the jump to the remaining finger as a
        // pan.
        lastRaw.x = -1.0F;
        lastRaw.y = -1.0F;
        break;
      case MotionEvent.ACTION_UP:
        if (motionEvent.getPointerCount() != 1) {
          break;
        }
        // After a drag, the overlay fades out as state 3 and the band redraws at once in mode 1.
        // After a tap, the centre jumps to the lift point and the overlay flashes as state 1.
        if (this.dragging) {
          startAnimation(overlayView, hideAnimation, 3);
          updateShift(1);
        } else {
          offset.x = motionEvent.getRawX();
          offset.y = motionEvent.getRawY();
          startAnimation(overlayView, tapAnimation, 1);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if ((lastRaw.x == -1.0F) && (lastRaw.y == -1.0F)) {
          lastRaw.x = motionEvent.getRawX();
          lastRaw.y = motionEvent.getRawY();
        } else {
          // Exactly two pointers rotate and pinch; any other count falls through to the pan code
          // below.
          if ((motionEvent.getPointerCount() != 1) &&
              (motionEvent.getPointerCount() == 2)) {
            this.dragging = true;
            this.firstPointer.x = motionEvent.getX(0);
            this.firstPointer.y = motionEvent.getY(0);
            this.secondPointer.x = motionEvent.getX(1);
            this.secondPointer.y = motionEvent.getY(1);
            float sx = (secondTouch.x - firstTouch.x);
            float sy = (secondTouch.y - firstTouch.y);
            float fx = (secondPointer.x - firstPointer.x);
            float fy = (secondPointer.y - firstPointer.y);

            // Angle in degrees between the previous and the current finger
            // vectors; the cross product sign gives the direction
            float alpha = (float) ((float) Math.acos(Math.max(Math.min(
                (sx * fx + sy * fy) / Math.sqrt(sx * sx + sy * sy) /
                Math.sqrt(fx * fx + fy * fy), 1.0D), 0.0D)) * 180.0F /
                               Math.PI);

            // The cosine is clamped to 0..1, so each step turns by 0 to 90 degrees. Example: a
            // previous vector of (100, 0) and a current one of (100, 100) give cosine 0.7071, so
            // alpha is 45; the cross product is 10000, which is positive, so rotation grows by 45.
            rotation = (sx * fy - fx * sy < 0.0F ? -alpha : alpha) +
                       rotation;

            // Wraps rotation into 0..360: 350 plus a 20-degree step becomes 10, and exactly 360 is
            // left as it is.
            while (rotation > 360.0F) {
              rotation -= 360.0F;
            }
            while (rotation < 0.0F) {
              rotation += 360.0F;
            }

            // Radius scales by the spacing ratio, with a floor of 40. Radius 120 with spacing
            // going from 200 to 250 becomes 150, while a drop from 200 to 50 gives 30, which is
            // raised to 40.
            double distance = ViewUtils.getFingerDistance(motionEvent);
            double ratio = distance / pinchSpacing;
            radius = (float) (radius * ratio);
            radius = Math.max(radius, 40.0F);
            updateShift(0);
            // The current values become the baseline, so the next move measures only its own
            // change.
            pinchSpacing = distance;
            firstTouch.x = firstPointer.x;
            firstTouch.y = firstPointer.y;
            secondTouch.x = secondPointer.x;
            secondTouch.y = secondPointer.y;

            break;
          }
          currentRaw.x = motionEvent.getRawX();
          currentRaw.y = motionEvent.getRawY();

          // The first pan move starts the drag fade-in as state 2; the raw position is read again
          // after that call, before the offset is shifted.
          if (!this.dragging) {
            this.dragging = true;
            startAnimation(overlayView, tapAnimation,
                           2);
          }

          currentRaw.x = motionEvent.getRawX();

          currentRaw.y = motionEvent.getRawY();

          // The offset moves by the raw delta: a centre of 540 with last 300 and current 320
          // becomes 560.
          offset.x += currentRaw.x - lastRaw.x;

          offset.y += currentRaw.y - lastRaw.y;

          lastRaw.x = currentRaw.x;
          lastRaw.y = currentRaw.y;
          updateShift(0);
        }
        break;
    }
    return true;
  }

  /**
   * Relays start and end events to the handler; repeats are ignored.
   */
  class RotateAnimationListener implements Animation.AnimationListener {
    RotateAnimationListener() {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      onAnimationEnded();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
      onAnimationStarted();
    }
  }
}
