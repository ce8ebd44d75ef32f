/*
 * Shows one sticker, either a bitmap or emoji text, and lets the user drag, resize, rotate, flip,
 * tint and remove it. Each size, position or rotation change is written to this view and copied
 * into the bound ImageItem entity, so bind must run before any touch handler or setter that uses
 * entity. The image, zoom and rotate touch handlers share touchOffsetX/Y, centerX/Y and the start*
 * fields: ACTION_DOWN fills them and ACTION_MOVE reads them. The frozen flag blocks those touch
 * handlers and the close button, and the listener receives taps and removal requests.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import java.io.Serializable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ClipArtView extends RelativeLayout implements Serializable {
    /**
     * Width, height, margins and rotation captured on ACTION_DOWN of a zoom or rotate gesture, so
     * each move is computed from the gesture start and not from the previous move.
     */
    int startHeight;
    int startLeftMargin;
    float startRotation;
    int startTopMargin;
    int startWidth;
    /**
     * Stays null until bind, and the handlers and setters below dereference it.
     */
    public ItemFactory.ImageItem entity;
    Context context;
    Button rotateButton;
    public LayoutInflater inflater;
    public boolean controlsVisible = false;
    ImageView imageView;
    TextView emojiView;
    RelativeLayout root;
    ScreenScaler screenMetrics;
    /**
     * Scratch state for one gesture at a time. Dragging stores the finger position minus the
     * margins, zoom stores the raw down point, and rotate stores the start point relative to the
     * view centre with y pointing up.
     */
    int touchOffsetX, touchOffsetY, centerX, centerY;

    private ClipArtListener listener;
    Button closeButton;
    Button zoomButton;
    Button flipButton, outlineButton;

    //while true, all touch handling is disabled
    boolean frozen = false;
    /**
     * Re-read from getParent() on each drag move and rotate event, so the parent must be a
     * RelativeLayout or the cast throws.
     */
    RelativeLayout parentLayout;

    public ClipArtView(Context context, ScreenScaler scale) {
        super(context);
        this.context = context;
        this.screenMetrics = scale;

        //need to access this from inner view classes or listeners
        root = this;
        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;


        //Inflate our layout
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.tinoclipart, this, true);

        imageView = findViewById(R.id.stikerimage);
        emojiView = findViewById(R.id.tv_emoji);
        // The tag holds the last colour passed to setColor, starting at 0.
        imageView.setTag(0);//color


        closeButton = findViewById(R.id.close);
        rotateButton = findViewById(R.id.rotate);
        zoomButton = findViewById(R.id.zoom);
        flipButton = findViewById(R.id.flip);
        outlineButton = findViewById(R.id.outring);


        // Dragging the sticker and tapping it to toggle the controls
        imageView.setOnTouchListener(new OnTouchListener() {

            // Every unfrozen event goes to this detector after the drag handling, and only its
            // single-tap callback does anything.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (listener != null)
                        listener.onSingleTap(root);

                    // Toggles from the flag, not from what is on screen. ACTION_DOWN has already
                    // shown the controls, so a tap while the flag is false leaves them shown and
                    // sets the flag, and the next tap hides them.
                    if (controlsVisible) {
                        hideControls();
                        controlsVisible = false;
                    } else {
                        showControls();
                        controlsVisible = true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            /** all the functionality touch happen here */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both paths return true: frozen events are consumed and ignored.
                boolean response = frozen;

                if (!frozen) {

                    //Handle touch.
                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    // Masking strips the pointer-index bits, so moves made while a second finger
                    // is down still match ACTION_MOVE.
                    int eid = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (eid) {
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            parentLayout = (RelativeLayout) getParent();

                            //Calculates where to place the view
                            if (x - touchOffsetX > -(root.getWidth() * 1 / 2) &&
                                    x - touchOffsetX < parentLayout.getWidth() - root.getWidth() / 2) {
                                parms.leftMargin = x - touchOffsetX;
                            }
                            if (y - touchOffsetY > -(root.getHeight() * 1 / 2) &&
                                    y - touchOffsetY < parentLayout.getHeight() - root.getHeight() / 2) {
                                parms.topMargin = y - touchOffsetY;
                            }

                            //Dont allow the view to move off screen, allow it to be mostly off screen though

                            parms.rightMargin = -1000;
                            parms.bottomMargin = -1000;
                            root.setLayoutParams(parms);
                            // Copies the position into the entity so it survives a later bind.
                            entity.setLayoutParams(parms);
                            break;

                        case MotionEvent.ACTION_DOWN:
                            // Raises the sticker above its siblings before the drag starts.
                            root.performClick();
                            root.bringToFront();

                            showControls();

                            //Calculate where we touched, so we doint jump the view when moving
                            touchOffsetX = (int) (event.getRawX() - parms.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - parms.topMargin);
                            break;
                    }

                    root.invalidate();
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                return response;
            }
        });

        /** Dragging the zoom button resizes this view about its centre */
        zoomButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                boolean response = frozen;

                if (!frozen) {

                    int xValue = (int) event.getRawX();
                    int yValue = (int) event.getRawY();

                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) root.getLayoutParams();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The raw down point is the origin for the drag vector on every move.
                            touchOffsetX = xValue;
                            touchOffsetY = yValue;

                            startWidth = root.getWidth();
                            startHeight = root.getHeight();

                            int[] location = new int[2];
                            root.getLocationOnScreen(location);

                            startLeftMargin = parms.leftMargin;
                            startTopMargin = parms.topMargin;

                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Calculate angle between current point and start point
                            float newAngle = (float) Math.toDegrees(Math.atan2(yValue - touchOffsetY, xValue - touchOffsetX));

                            // Normalize to 0..360 degrees
                            if (newAngle < 0) {
                                newAngle = 360 + newAngle;
                            }

                            int newX = xValue - touchOffsetX;
                            int newY = yValue - touchOffsetY;

                            // Squared length of the drag vector; its square root is taken below.
                            int distance = newX * newX + newY * newY;

                            // Subtracting the view's rotation turns the screen direction into the
                            // view's own axes. moveX is the drag along the view's width and moveY
                            // along its height. At rotation 0, a drag of (30, 40) gives length 50
                            // and about 30 and 40 after int truncation.
                            int moveX = (int) (Math.sqrt(distance) * Math.cos(Math.toRadians(newAngle - root.getRotation())));
                            int moveY = (int) (Math.sqrt(distance) * Math.sin(Math.toRadians(newAngle - root.getRotation())));
                            int newWidth, newHeight;

                            // Doubled because the margin also moves back by the same amount, so
                            // the view grows on both sides and stays centred. startWidth 200 with
                            // moveX 30 gives width 260 and the left margin minus 30.
                            newWidth = startWidth + moveX * 2;
                            newHeight = startHeight + moveY * 2;

                            // Width is accepted only between a seventh of the scaled width and
                            // 1.25 times it. For a scaled width of 700 the range is (100, 875),
                            // and outside it width and left margin stay as they were.
                            if (newWidth > screenMetrics.getScaledWidth() / 7 &&
                                    newWidth < screenMetrics.getScaledWidth() + screenMetrics.getScaledWidth() / 4) {

                                parms.width = newWidth;
                                parms.leftMargin = startLeftMargin - moveX;

                            }

                            // Height uses the same lower bound taken from the scaled width and an
                            // upper bound of 1.25 times the scaled height.
                            if (newHeight > screenMetrics.getScaledWidth() / 7 &&
                                    newHeight < screenMetrics.getScaledHeight() + screenMetrics.getScaledHeight() / 4) {

                                parms.height = newHeight;
                                parms.topMargin = startTopMargin - moveY;
                            }

                            root.setLayoutParams(parms);
                            entity.setLayoutParams(parms);
                            break;

                        case MotionEvent.ACTION_UP:
                            // Each resize gesture ends by firing this view's long-click listener,
                            // if one is set.
                            root.performLongClick();
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_POINTER_UP:
                            root.performLongClick();
                            break;

                    }
                    root.invalidate();
                    return true;
                }
                return response;
            }
        });

        /** Dragging the rotate button turns this view about its centre */
        rotateButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                boolean response = frozen;

                if (!frozen) {
                    //Rotation touch listener

                    RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) root.getLayoutParams();

                    // The parent's screen position turns the raw touch point into parent
                    // coordinates, the same space as the margins.
                    parentLayout = (RelativeLayout) getParent();

                    int[] location = new int[2];
                    parentLayout.getLocationOnScreen(location);

                    int movedX = (int) event.getRawX() - location[0];
                    int movedY = (int) event.getRawY() - location[1];

                    int centerBX, centerBY;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //Get the starting rotation of this view
                            startRotation = root.getRotation();

                            //Get the center of this view
                            centerX = parms.leftMargin + getWidth() / 2;
                            centerY = parms.topMargin + getHeight() / 2;

                            //Get moved relative to center of this view
                            touchOffsetX = movedX - centerX;
                            // y is centre minus point, so angles grow counter-clockwise as in
                            // standard atan2 maths.
                            touchOffsetY = centerY - movedY;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            //Get moved relative to center of this view
                            centerBX = movedX - centerX;
                            centerBY = centerY - movedY;

                            //Get the angle between center of this view and starting point
                            double offsetA = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));

                            //Get the angle between center of this view and current point
                            double offsetB = Math.toDegrees(Math.atan2(centerBY, centerBX));

                            //The angle we need to turn the object is the difference between
                            //the angle from center to start point VS angle from center to new point
                            int turnAngle = (int) (offsetA - offsetB);

                            if (turnAngle < 0) {
                                //form of 5 degrees - -10 degrees
                                //normalize to 355 degrees
                                turnAngle = 360 + turnAngle;
                            }

                            //Use hardware acceleration for the rotation
                            root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            // Adds the turn to the starting rotation and wraps it, so 300 plus 90
                            // gives 30.
                            setRotationAngle((startRotation + turnAngle) % 360);

                            break;
                    }
                    root.invalidate();
                    return true;
                }
                return response;
            }
        });
        /** deleting handler if you click the close button */
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal itself is up to the listener; this view only reports the request, and
                // only when not frozen.
                if (!frozen) {
                    if (listener != null)
                        listener.onRemove(root);
                }
            }
        });

        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping is not blocked by frozen.
                flipImage();
            }
        });

        // Controls start hidden until the first touch.
        hideControls();
    }

    /**
     * Builds fresh params from absolute pixel values, sets both right and bottom margins to minus
     * the offset, and applies the same instance to the view and the entity.
     */
    private void applyLayout(int w, int h, int margin, int tMargin, float offset) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = tMargin;
        layoutParams.bottomMargin = layoutParams.rightMargin = (int) -offset;
        root.setLayoutParams(layoutParams);
        root.invalidate();
        entity.setLayoutParams(layoutParams);
    }

    /**
     * Runs after 500 ms on a Handler tied to the calling thread's Looper, by which time root has a
     * measured size. It then shrinks the box to the bitmap's aspect ratio and keeps the box
     * centred where it was.
     */
    private void fitBitmapDelayed(final Bitmap bitmap) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                int wStick, hStick;
                int tMargin, lMargin;
                float st = root.getWidth() * 1.0f / root.getHeight();
                float sb = bitmap.getWidth() * 1.0f / bitmap.getHeight();

                // If the box is wider than the bitmap, the height stays and the width shrinks. A
                // 400x200 box with a 100x100 bitmap gives 200x200 with 200 px of slack, and 100 px
                // is added to both left and right margins so the centre stays put.
                if (st > sb)// fix height
                {
                    hStick = root.getHeight();
                    wStick = bitmap.getWidth() * hStick / bitmap.getHeight();
                    // If the fitted width is under a fifth of the box width, it ends up as 50 dp.
                    if (wStick < root.getWidth() * 0.2f) {
                        wStick = root.getWidth();
                        wStick = ScreenScaler.dpToPx(context, 50);
                    }
                    tMargin = 0;
                    lMargin = (root.getWidth() - wStick);
                } else {
                    wStick = root.getWidth();
                    hStick = bitmap.getHeight() * wStick / bitmap.getWidth();
                    if (hStick < root.getHeight() * 0.2f) {
                        hStick = root.getHeight();
                        hStick = ScreenScaler.dpToPx(context, 50);
                    }
                    lMargin = 0;
                    tMargin = (root.getHeight() - hStick);
                }

                if (wStick != root.getWidth())
                    layoutParams.width = wStick;

                if (hStick != root.getHeight())
                    layoutParams.height = hStick;

                // Integer division splits the slack between the two opposite margins.
                if (tMargin != 0) {
                    layoutParams.topMargin += tMargin / 2;
                    layoutParams.bottomMargin += tMargin / 2;
                }

                if (lMargin != 0) {
                    layoutParams.leftMargin += lMargin / 2;
                    layoutParams.rightMargin += lMargin / 2;
                }

                root.setLayoutParams(layoutParams);
                entity.setLayoutParams(layoutParams);
                root.invalidate();

                // The bitmap is set only after the box has been resized.
                imageView.setImageBitmap(bitmap);
            }
        }, 500);
    }

    /**
     * Non-empty text is shown as the emoji. Null or empty text instead locks the entity and shows
     * the loading drawable, the same fallback used when Glide returns no bitmap.
     */
    private void setEmoji(String emoji) {
        if (emoji != null && !(emoji.equalsIgnoreCase(""))) {
            emojiView.setText(emoji);
            entity.setZIndex(-1);
        } else {
            entity.setLocked(true);
            imageView.setImageResource(R.drawable.tinoic_loading);
            imageView.setScaleType(ScaleType.FIT_CENTER);
        }
    }

    /**
     * If entity.getBitmap(context) returns a bitmap, that one is used and the passed bitmap is ignored.
     * Any Exception or OutOfMemoryError is swallowed, leaving the current image in place.
     */
    private void setImageNew(final Bitmap bitmap) {
        try {
            if (context != null) {
                Bitmap bitmap1 = entity.getBitmap(context);
                if (bitmap1 != null) {
                    imageView.setScaleType(ScaleType.FIT_XY);
                    fitBitmapDelayed(bitmap1);
                } else {
                    com.bumptech.glide.Glide
                            .with(context)
                            .asBitmap()
                            .load(bitmap)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    // A successful load is fitted and also stored in the entity,
                                    // so a later bind takes the cached branch above.
                                    if (resource != null) {
                                        fitBitmapDelayed(resource);
                                        imageView.setScaleType(ScaleType.FIT_XY);
                                        entity.setBitmap(context, resource);
                                        entity.setZIndex(-1);
                                    } else {
                                        entity.setLocked(true);
                                        imageView.setImageResource(R.drawable.tinoic_loading);
                                        imageView.setScaleType(ScaleType.FIT_CENTER);
                                    }
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                    super.onLoadCleared(placeholder);
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                }

                                @Override
                                public void onLoadStarted(Drawable errorDrawable) {
                                    super.onLoadStarted(errorDrawable);
                                }
                            });
                }
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Passes the same LayoutParams instance to the view and to the entity.
     */
    private void setParams(RelativeLayout.LayoutParams layoutParams) {
        root.setLayoutParams(layoutParams);
        root.invalidate();
        entity.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the view's rotation and the entity's stored rotation in step; the rotate handler and
     * bind both go through here.
     */
    public void setRotationAngle(float rotation) {
        root.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        root.setRotation(rotation);
        root.invalidate();
        entity.setRotation(rotation);
    }

    /**
     * Restores a saved sticker from the entity. It reuses stored params if present, or else
     * converts the entity's percentages into pixels, then loads the content and restores rotation
     * and flip last.
     */
    public void bind(final ItemFactory.ImageItem clipArtEntity, Bitmap image, String itemType, String text) {
        this.entity = clipArtEntity;

        // set initial parameters
        if (this.entity.getLayoutParams() != null) {
            setParams(this.entity.getLayoutParams());
        } else {
            // Padding offset of 12dp; at density 2 it is 24px. Margins come from getPaddingLeft() and getPaddingTop() minus
            // the offset. Width and height come from getWidth() and getHeight() plus twice the offset.
            float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            float leftPercent = this.entity.getPaddingLeft(), topPercent = this.entity.getPaddingTop(), widthPercent = this.entity.getWidth(), heightPercent = this.entity.getHeight();
            float margin = screenMetrics.percentOfWidth(leftPercent) - offset,
                    tMargin = screenMetrics.percentOfHeight(topPercent) - offset,
                    w = screenMetrics.percentOfWidth(widthPercent) + 2 * offset,
                    h = screenMetrics.percentOfHeight(heightPercent) + 2 * offset;
            applyLayout((int) w, (int) h, (int) margin, (int) tMargin, offset);
        }

        // Any other itemType sets no image or emoji and leaves both views' visibility unchanged.
        if (itemType.equalsIgnoreCase(Constants.stickerCategory)) {

            this.imageView.setVisibility(VISIBLE);
            emojiView.setVisibility(GONE);
            setImageNew(image);
        } else if (itemType.equalsIgnoreCase(Constants.emojiType)) {
            this.imageView.setVisibility(GONE);
            emojiView.setVisibility(VISIBLE);
            setEmoji(text);
        }

        // Applies the saved rotation, or whatever value the entity holds if none was saved.
        this.setRotationAngle(this.entity.getRotation());
        // entity.toggleFlipped() runs here and again inside flipImage, so it runs twice on this path.
        if (this.entity.isFlipped()) {
            // Toggling first cancels the toggle inside flipImage, so the flag ends true and the
            // image ends mirrored.
            this.entity.toggleFlipped();
            flipImage();
        }
    }

    public ItemFactory.ImageItem getClipArtEntity() {
        return entity;
    }

    public int getImageOpacity() {
        //return as 255 based
        return Math.round(imageView.getAlpha() * 255);
    }

    //returns value from 0.0f to 1.0f , (0 alpha is invisible)
    public float getOpacity() {
        //return as float
        return imageView.getAlpha();
    }


    /**
     * INVISIBLE keeps the buttons' layout space, so hiding the controls does not change the view's
     * size.
     */
    public void hideControls() {
        closeButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        outlineButton.setVisibility(View.INVISIBLE);
    }

    public void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        flipButton.setVisibility(View.VISIBLE);
        outlineButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors the image about its vertical axis with rotationY 0 or 180. Any value other than
     * exactly 180 becomes 180, and the entity's flag is toggled each time.
     */
    public void flipImage() {
        float rotaion = imageView.getRotationY();
        if (rotaion == 180)
            imageView.setRotationY(0);
        else
            imageView.setRotationY(180);
        entity.toggleFlipped();
    }

    public void setColor(int color) {
        // Clears the previous filter so tints do not stack.
        imageView.getDrawable().setColorFilter(null);

        // Each output channel is a third of R+G+B plus the chosen colour's channel, and alpha is
        // unchanged. A pixel (90,120,150) tinted red (255,0,0) gives grey 118.8, so red is 373.8
        // clamped to 255 and green and blue are 118.8.
        float[] mat = new float[]{
                0.33f, 0.33f, 0.33f, 0, Color.red(color),
                0.33f, 0.33f, 0.33f, 0, Color.green(color),
                0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                0, 0, 0, 1, 0};
        ColorMatrixColorFilter scf = new ColorMatrixColorFilter(mat);

        imageView.getDrawable().setColorFilter(scf);
        imageView.setTag(color);
        // Fires the long-click listener after tinting, as the resize and setImage paths do.
        root.performLongClick();

        //Save the color to the entity
        this.entity.setName(screenMetrics.toHexColor((color)));
    }

    public void setColor(String color) {

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
        setColor(Color.parseColor(color));

    }

    public void setFreeze(boolean f) {
        frozen = f;
    }

    public void setOnClipArtListener(ClipArtListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the bitmap in the entity before the delayed fit, so the entity has it even before the
     * image appears.
     */
    public void setImage(Bitmap bitmap) {
        entity.setBitmap(context, bitmap);
        fitBitmapDelayed(bitmap);
        root.performLongClick();
    }

    public void setScaleType(ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * onSingleTap fires on every unfrozen single tap on the image; onRemove fires from the close
     * button only when not frozen.
     */
    public interface ClipArtListener {
        void onSingleTap(View view);

        void onRemove(View view);
    }
}
