/*
 * Turns touch events into centre and radius changes for a circular shift, and keeps a
 * RadialShiftView and a CircleOverlayView in step. One finger pans the circle, exactly two fingers
 * pinch its radius, and a lift without movement moves the centre to the tap point. Redraws use
 * secondaryBitmap as the original source and primaryBitmap as the processed one, with mode 0
 * during a gesture and mode 1 when it ends. The animation callbacks read a shared state field that
 * drives the overlay fades. init must run after construction and before show or onTouchEvent.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melsano.man.shirt.photo.suit.editor.R;

class ScaleGestureHandler {
  private Context context;
  private boolean dragging;
  private double pinchSpacing;
  private Animation tapAnimation;
  private Animation showAnimation;
  private Animation hideAnimation;
  private Bitmap primaryBitmap;
  private Bitmap secondaryBitmap;
  private RadialShiftView shiftView;
  private CircleOverlayView overlayView;
  private float radius;
  /**
   * 1 marks a tap or show fade-in, 2 a drag fade-in, and 3 the hide fade-out.
   */
  private int state;
  private final FloatPoint currentRaw = new FloatPoint();
  /**
   * Raw position of the last move, or -1, -1 after a pointer lifts.
   */
  private final FloatPoint lastRaw = new FloatPoint();
  private final FloatPoint offset = new FloatPoint();

  ScaleGestureHandler(Context context) {
    this.context = context;
    int screenWidth = ViewUtils.getScreenWidth(context);
    // Both coordinates come from half the screen width; on a 1080-pixel-wide screen the centre
    // starts at 540, 540 and the radius at 202.5.
    float center = (screenWidth / 2);
    this.offset.setPosition(center, center);
    this.radius = (screenWidth * 0.1875F);
  }

  /**
   * Nothing is drawn while dragging is false, and any Throwable from drawing or invalidating is
   * swallowed.
   */
  private void updateShift(int mode) {
    try {
      if (this.dragging) {
        this.shiftView.drawRadialShift(mode, this.offset.x, this.offset.y,
                                       this.radius, this.secondaryBitmap,
                                       this.primaryBitmap);
        this.shiftView.invalidate();
        this.overlayView.drawCircle(this.offset.x, this.offset.y, this.radius);
        this.overlayView.invalidate();
      }
    } catch (Throwable ignored) {}
  }

  private void startAnimation(View view, Animation animation,
                              int newState) {
    // State is set outside the try, so it changes even if starting the animation fails; the
    // callbacks read it.
    this.state = newState;
    try {
      view.startAnimation(animation);

      return;
    } catch (Exception ignored) {}
  }

  private void configureAnimation(Animation animation) {
    animation.setFillAfter(true);
    animation.setFillEnabled(true);
    animation.setAnimationListener(new ScaleAnimationListener());
  }

  /**
   * State 1 chains into the hide fade as state 3. States 3 and 2 redraw with modes 1 and 0 and
   * then hide the overlay.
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
   * States 1 and 2 make the overlay visible. State 3 only redraws.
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
    configureAnimation(this.tapAnimation);
    configureAnimation(this.hideAnimation);
    configureAnimation(this.showAnimation);
  }

  /**
   * Shows the shift view and fades the overlay in as state 1, whose end chains into the hide fade.
   */
  void show() {
    shiftView.setVisibility(View.VISIBLE);
    startAnimation(this.overlayView, this.showAnimation, 1);
  }

  void init(RadialShiftView shiftView,
            CircleOverlayView overlayView,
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
    case MotionEvent.ACTION_POINTER_UP:
      // The sentinel makes the next move re-baseline instead of counting the jump to the remaining
      // finger as a pan.
      lastRaw.x = -1.0F;
      lastRaw.y = -1.0F;
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      // Spacing is recorded only when the second finger lands, as the baseline for pinch moves.
      if (motionEvent.getPointerCount() == 2) {
        pinchSpacing = ViewUtils.getFingerDistance(motionEvent);
      }
      break;
    case MotionEvent.ACTION_UP:
      if (motionEvent.getPointerCount() == 1) {
        // After a drag, the overlay fades out as state 3 and the circle redraws at once in mode 1.
        // After a tap, the centre moves to the lift point and the overlay flashes as state 1.
        if (dragging) {
          startAnimation(overlayView, hideAnimation, 3);
          updateShift(1);
        } else {
          offset.x = motionEvent.getRawX();
          offset.y = motionEvent.getRawY();
          startAnimation(overlayView, tapAnimation, 1);
        }
      }
      break;
    case MotionEvent.ACTION_DOWN:
      lastRaw.x = motionEvent.getRawX();
      lastRaw.y = motionEvent.getRawY();

      // A fresh single touch clears dragging, so a lift with no move counts as a tap.
      if (motionEvent.getPointerCount() == 1) {
        dragging = false;
      }
      break;
    case MotionEvent.ACTION_MOVE:
      if ((lastRaw.x == -1.0F) && (lastRaw.y == -1.0F)) {
        lastRaw.x = motionEvent.getRawX();

        lastRaw.y = motionEvent.getRawY();
      } else if ((motionEvent.getPointerCount() == 1) ||
                 (motionEvent.getPointerCount() != 2)) {
        // This branch runs for every pointer count except exactly two, and it pans the centre by
        // the raw delta since the last move.
        currentRaw.x = motionEvent.getRawX();
        currentRaw.y = motionEvent.getRawY();

        if (!dragging) {
          dragging = true;
          try {
            startAnimation(overlayView, tapAnimation, 2);
          } catch (Exception ignored) {}
        }

        // Example: a centre of 540 with last 300 and current 320 moves to 560.
        offset.x += currentRaw.x - lastRaw.x;

        offset.y += currentRaw.y - lastRaw.y;

        lastRaw.x = currentRaw.x;
        lastRaw.y = currentRaw.y;
        updateShift(0);
      } else {
        // Radius scales by new spacing over old, with a floor of 40. Radius 160 with fingers going
        // from 100 to 150 apart gives 240, and going from 100 to 20 gives 32, which is raised to
        // 40.
        dragging = true;
        double distance = ViewUtils.getFingerDistance(motionEvent);
        double ratio = distance / pinchSpacing;
        radius = (float) (radius * ratio);
        radius = Math.max(radius, 40.0F);
        updateShift(0);
        // The new spacing becomes the baseline, so each move applies only its own ratio.
        pinchSpacing = distance;
      }
      break;
    }
    return true;
  }

  /**
   * Relays start and end events to the handler; repeats are ignored.
   */
  class ScaleAnimationListener implements Animation.AnimationListener {
    ScaleAnimationListener() {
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
