/*
 * Keeps the tilt-shift overlays in a RelativeLayout: a linear shift view with its line overlay,
 * and a radial shift view with its circle overlay. setImages(false) adds all four views hidden and
 * hands the linear pair to the rotate handler and the radial pair to the scale handler.
 * setImages(true) only redraws the shift views with new bitmaps. setMode picks the active pair,
 * and onTouchEvent forwards touches to the matching handler, so setImages(false) has to come
 * first.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class OverlayController {
    private Activity activity;

    private Context context;

    private RelativeLayout container;

    private int viewSize;

    private ScaleGestureHandler scaleHandler;

    private RotateGestureHandler rotateHandler;

    /**
     * 0 means neither handler, 1 the linear side via rotateHandler, 2 the radial side via
     * scaleHandler; other values are stored but change nothing.
     */
    private int mode;

    private int screenWidth;

    private Bitmap imageBitmap;
    private Bitmap maskBitmap;

    private RadialShiftView radialShiftView;
    private CircleOverlayView circleView;

    private LinearShiftView linearShiftView;
    private LineOverlayView lineView;

    /**
     * Passed to every overlay as its coordinate divider; set in initState.
     */
    private double ratio;

    public OverlayController(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        this.init();
    }

    private void addLineView() {
        // The bitmap size comes from screenWidth and container.getHeight(), read at the moment
        // setImages(false) runs.
        this.lineView = new LineOverlayView(context, screenWidth, container.getHeight(), ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        lineView.setLayoutParams(layoutParams);

        // Starts at (viewSize/2, viewSize/2) with band width viewSize*0.1875; a 1080-pixel-wide
        // screen gives centre (540, 540) and width 202.5. The other views use the same starting
        // values.
        lineView.drawLines(viewSize / 2, viewSize / 2, 0f, viewSize * 0.1875f);
        // Every view is added hidden; only setMode and the handlers bring one into view.
        lineView.setVisibility(View.GONE);
        this.container.addView(lineView);

    }

    private void addLinearShiftView() {
        this.linearShiftView = new LinearShiftView(context, screenWidth, container.getHeight(), ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        linearShiftView.setLayoutParams(layoutParams);
        linearShiftView.drawLinearShift(1,viewSize / 2, viewSize / 2, 0f, viewSize * 0.1875f, imageBitmap, maskBitmap);
        linearShiftView.setVisibility(View.GONE);
        this.container.addView(linearShiftView);
    }

    private void addRadialShiftView() {
        this.radialShiftView = new RadialShiftView(context, screenWidth, container.getHeight(), ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        radialShiftView.setLayoutParams(layoutParams);
        radialShiftView.drawRadialShift(1,viewSize / 2, viewSize / 2, viewSize * 0.1875f, imageBitmap, maskBitmap);
        radialShiftView.setVisibility(View.GONE);
        this.container.addView(radialShiftView);
    }


    private void addCircleView() {
        this.circleView = new CircleOverlayView(context, screenWidth, container.getHeight(), ratio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        circleView.setLayoutParams(layoutParams);
        circleView.drawCircle(viewSize / 2, viewSize / 2, viewSize * 0.1875f);
        circleView.setVisibility(View.GONE);
        this.container.addView(circleView);
    }

    private void init() {
        this.context = activity;
        this.initState();

    }

    private void initState() {
        this.scaleHandler = new ScaleGestureHandler(context);
        this.rotateHandler = new RotateGestureHandler(context);
        this.mode = 0;
        // viewSize is the screen width in pixels and is also used for the vertical starting
        // centre.
        this.viewSize = ViewUtils.getScreenWidth(context);
        int viewHeight = ViewUtils.getScreenHeight(context);

        this.screenWidth = viewSize;
        // screenWidth equals viewSize, so ratio works out to 1.0 for any nonzero width.
        ratio = (ViewUtils.getScreenWidth(context) + 0.0) / screenWidth;

    }

    /**
     * The order sets stacking: later children draw on top, so the circle overlay is uppermost and
     * the linear shift view lowest.
     */
    private void addAllViews() {
        this.addLinearShiftView();
        this.addLineView();
        this.addRadialShiftView();
        this.addCircleView();
    }

    public void refreshViews() {

        // This pairing decides which mode drives which views: the linear pair follows the rotate
        // handler, the radial pair the scale handler.
        this.rotateHandler.init(this.linearShiftView, this.lineView, maskBitmap, imageBitmap);
        this.scaleHandler.init(this.radialShiftView, this.circleView, maskBitmap, imageBitmap);
    }

    public void setMode(int mode) {
        // The mode is stored before the null checks, so even an early return changes how
        // onTouchEvent routes touches.
        this.mode = mode;

        switch (mode) {
            case 0:
                if (this.radialShiftView == null) {
                    return;
                }
                if (this.linearShiftView == null) {
                    return;
                }
                // Mode 0 hides both shift views; the line and circle overlays keep their current
                // visibility.
                this.radialShiftView.setVisibility(View.GONE);
                this.linearShiftView.setVisibility(View.GONE);

                return;
            case 1:
                if (this.radialShiftView == null) {
                    return;
                }
                if (this.rotateHandler == null) {
                    return;
                }
                // Hides the radial shift view, then leaves what appears on the linear side to
                // rotateHandler.show().
                this.radialShiftView.setVisibility(View.GONE);
                this.rotateHandler.show();
                return;
            case 2:
                if (this.linearShiftView == null) {
                    return;
                }
                if (this.scaleHandler == null) {
                    return;
                }
                this.linearShiftView.setVisibility(View.GONE);
                this.scaleHandler.show();
                return;
        }
    }
    /**
     * Views are created only when isLoaded is false. With true, the stored bitmaps change and are
     * redrawn, and the handlers keep the ones passed at the last refreshViews.
     */
    public void setImages(boolean isLoaded,Bitmap maskBitmap, Bitmap imageBitmap) {
        this.maskBitmap = maskBitmap;
        this.imageBitmap = imageBitmap;
        if (!isLoaded) {
            this.addAllViews();
            this.refreshViews();
        } else {
            // Drawn as addLinearShiftView and addRadialShiftView draw; after a drag the handlers redraw at
            // the dragged place when the shift view is shown again.
            linearShiftView.drawLinearShift(1, viewSize / 2, viewSize / 2, 0f, viewSize * 0.1875f, imageBitmap, maskBitmap);
            radialShiftView.drawRadialShift(1, viewSize / 2, viewSize / 2, viewSize * 0.1875f, imageBitmap, maskBitmap);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {

        // Starts true, so in mode 0 or any unknown mode every event is reported as handled without
        // reaching a handler.
        boolean isHandled = true;
        if (this.mode == 1) {
            isHandled = this.rotateHandler.onTouchEvent(event);
        }
        else if (this.mode == 2) {
            isHandled = this.scaleHandler.onTouchEvent(event);

        }
        return isHandled;
    }
}
