package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Text overlay, the text counterpart of ClipArtView, built in code: placed by margins inside a
 * parent that must be a RelativeLayout, and itself a FrameLayout so that it wraps its text.
 * Dragging the text moves it; the corner controls remove it (top left), turn it (top right),
 * resize it (bottom right) and ask for an edit (bottom left). The item is null until bindText
 * runs, and every handler writes to it.
 */
public class TextArtView extends FrameLayout {
    public ItemFactory.TextItem item;
    public boolean controlsVisible = false;
    Context context;
    ScreenScaler screenMetrics;
    FrameLayout root;
    TextView textView;
    ImageView closeButton, rotateButton, zoomButton, editButton;
    int textColor;
    Typeface font;
    /**
     * Shared by the drag, zoom and rotate listeners, as in ClipArtView. centerX and centerY are
     * the view's centre on screen when the zoom or rotate gesture started.
     */
    int touchOffsetX, touchOffsetY, centerX, centerY, startLeftMargin, startTopMargin, startWidth, startHeight;
    float startRotation, startAngle, startTextSize, startDistance;

    private TextArtListener listener;

    public TextArtView(Context context, ScreenScaler scale) {
        super(context);
        this.context = context;
        this.screenMetrics = scale;
        root = this;

        // The text sits half a control in from each side, so the controls straddle its corners.
        int control = ScreenScaler.dpToPx(context, 24);
        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(control / 2, control / 2, control / 2, control / 2);
        addView(textView, textParams);
        closeButton = addControl(android.R.drawable.ic_menu_close_clear_cancel, Gravity.TOP | Gravity.LEFT, control);
        rotateButton = addControl(android.R.drawable.ic_menu_rotate, Gravity.TOP | Gravity.RIGHT, control);
        zoomButton = addControl(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.RIGHT, control);
        editButton = addControl(android.R.drawable.ic_menu_edit, Gravity.BOTTOM | Gravity.LEFT, control);

        // Dragging the text; touching it brings it to the front and shows the controls.
        textView.setOnTouchListener((v, event) -> {
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) root.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    root.bringToFront();
                    showControls();
                    controlsVisible = true;
                    touchOffsetX = (int) event.getRawX() - parms.leftMargin;
                    touchOffsetY = (int) event.getRawY() - parms.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    parms.leftMargin = (int) event.getRawX() - touchOffsetX;
                    parms.topMargin = (int) event.getRawY() - touchOffsetY;
                    setParams(parms);
                    break;
            }
            return true;
        });

        // The text size follows the finger's distance from the centre; the margins move back by
        // half the growth so the centre stays put. Twice the distance gives twice the size.
        zoomButton.setOnTouchListener((v, event) -> {
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) root.getLayoutParams();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                findCenter();
                startDistance = (float) Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
                startTextSize = textView.getTextSize();
                startWidth = root.getWidth();
                startHeight = root.getHeight();
                startLeftMargin = parms.leftMargin;
                startTopMargin = parms.topMargin;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDistance > 0) {
                float ratio = (float) Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY) / startDistance;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startTextSize * ratio);
                parms.leftMargin = startLeftMargin - (int) (startWidth * (ratio - 1) / 2);
                parms.topMargin = startTopMargin - (int) (startHeight * (ratio - 1) / 2);
                setParams(parms);
            }
            return true;
        });

        // Turns by the change of the finger's angle around the centre, normalised to 0..359.
        rotateButton.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                findCenter();
                startRotation = root.getRotation();
                startAngle = (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float angle = (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
                setRotationAngle((startRotation + angle - startAngle + 720) % 360);
            }
            return true;
        });

        // The screen's onRemove only drops the item from its lists, so the view leaves its parent
        // here first.
        closeButton.setOnClickListener(v -> {
            ((ViewGroup) root.getParent()).removeView(root);
            if (listener != null)
                listener.onRemove(root);
        });

        editButton.setOnClickListener(v -> {
            if (listener != null)
                listener.onEdit(root, item.getText(), textColor, font);
        });

        // Controls start hidden, matching controlsVisible = false.
        hideControls();
    }

    private ImageView addControl(int icon, int gravity, int size) {
        ImageView control = new ImageView(context);
        control.setImageResource(icon);
        addView(control, new LayoutParams(size, size, gravity));
        return control;
    }

    private void findCenter() {
        int[] location = new int[2];
        ((View) root.getParent()).getLocationOnScreen(location);
        centerX = location[0] + root.getLeft() + root.getWidth() / 2;
        centerY = location[1] + root.getTop() + root.getHeight() / 2;
    }

    private void setParams(RelativeLayout.LayoutParams layoutParams) {
        root.setLayoutParams(layoutParams);
        item.setLayoutParams(layoutParams);
    }

    public void setRotationAngle(float rotation) {
        root.setRotation(rotation);
        item.setRotation((int) rotation);
    }

    /**
     * Places the text at the item's saved params, or else at its left and top percentages of the
     * scaled area, with the item's text size in sp. The right and bottom margins of -1000 let it
     * reach past the parent's edges without wrapping.
     */
    public void bindText(ItemFactory.TextItem textItem, String text, int color, Typeface font, int gravity) {
        this.item = textItem;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
        if (item.getLayoutParams() != null) {
            setParams(item.getLayoutParams());
        } else {
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            parms.leftMargin = (int) screenMetrics.percentOfWidth(item.getPaddingLeft());
            parms.topMargin = (int) screenMetrics.percentOfHeight(item.getPaddingTop());
            parms.rightMargin = parms.bottomMargin = -1000;
            setParams(parms);
        }
        updateText(text, color, font, gravity);
    }

    /**
     * Changes the text, colour, typeface and gravity in place; size, position and turn stay.
     */
    public void updateText(String text, int color, Typeface font, int gravity) {
        item.setText(text);
        item.setGravity(gravity);
        textColor = color;
        this.font = font;
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTypeface(font);
        textView.setGravity(gravity);
    }

    public void hideControls() {
        closeButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        editButton.setVisibility(View.INVISIBLE);
    }

    public void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }

    public void setOnTextArtListener(TextArtListener listener) {
        this.listener = listener;
    }

    public interface TextArtListener {
        void onRemove(View view);

        void onEdit(View view, String text, int color, Typeface font);
    }
}
