package com.melsano.man.shirt.photo.suit.editor.tinoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.ScreenScaler;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Keeps the overlay items of an EditorView and writes the image with them to a file. Image and
 * text items handle their own gestures; emoji items are built here and moved with one finger,
 * turned and (when pinch scaling is on) scaled with two.
 */
public class PhotoEditor {
    private final Context context;
    private final EditorView editorView;
    private final boolean pinchTextScalable;
    /**
     * Every item on the image, in the order added. Image and text items are added by the screen,
     * emoji items by addEmoji.
     */
    public ArrayList<View> addedViews = new ArrayList<>();
    private final ArrayList<View> emojiViews = new ArrayList<>();
    private StickerListener listener;

    private PhotoEditor(PhotoEditorBuilder builder) {
        context = builder.context;
        editorView = builder.editorView;
        pinchTextScalable = builder.pinchTextScalable;
    }

    public void setEditorListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * The view keeps the layout params it already has; it is not put into addedViews.
     */
    public void addViewToParent(View view, ItemType type) {
        editorView.addView(view);
    }

    public ArrayList<View> getEmojiViews() {
        return emojiViews;
    }

    /**
     * Adds the emoji in the middle of the image, selected: its border and close icon show until
     * the screen hides them.
     */
    public void addEmoji(String emoji) {
        FrameLayout item = new FrameLayout(context);
        FrameLayout border = new FrameLayout(context);
        border.setId(R.id.fl_border);
        int pad = ScreenScaler.dpToPx(context, 12);
        border.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setId(R.id.tv_emoji);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        // An opaque colour, as the theme's text colour would make the emoji see-through.
        text.setTextColor(Color.BLACK);
        text.setText(emoji);
        border.addView(text);
        item.addView(border, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView close = new ImageView(context);
        close.setId(R.id.iv_close);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        item.addView(close, new FrameLayout.LayoutParams(2 * pad, 2 * pad, Gravity.TOP | Gravity.START));
        close.setOnClickListener(v -> {
            editorView.removeView(item);
            addedViews.remove(item);
            emojiViews.remove(item);
            if (listener != null)
                listener.onItemChanged(ItemType.EMOJI, addedViews.size());
        });
        item.setOnTouchListener(new ItemTouch(ItemType.EMOJI));
        select(item);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        editorView.addView(item, params);
        addedViews.add(item);
        emojiViews.add(item);
        if (listener != null)
            listener.onItemChanged(ItemType.EMOJI, addedViews.size());
    }

    private void select(View emojiItem) {
        GradientDrawable border = new GradientDrawable();
        border.setStroke(ScreenScaler.dpToPx(context, 1), Color.WHITE);
        emojiItem.findViewById(R.id.fl_border).setBackground(border);
        emojiItem.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
    }

    /**
     * Removes every item from the image and forgets them.
     */
    public void clearAllViews() {
        for (View view : addedViews) {
            editorView.removeView(view);
        }
        addedViews.clear();
        emojiViews.clear();
    }

    /**
     * Draws the image at its own size with every item on it, as they show on screen, and writes it
     * as a PNG to imagePath. Items are mapped from the view onto the image, so a part of an item
     * off the image is cut. Runs on the calling thread; the callback is called before returning.
     */
    public void saveAsFile(String imagePath, SaveCallback callback) {
        try {
            ImageView source = editorView.getSource();
            Bitmap image = ((BitmapDrawable) source.getDrawable()).getBitmap();
            Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(image, 0, 0, null);
            Matrix toView = new Matrix(source.getImageMatrix());
            toView.postTranslate(source.getLeft() + source.getPaddingLeft(), source.getTop() + source.getPaddingTop());
            Matrix toImage = new Matrix();
            toView.invert(toImage);
            canvas.concat(toImage);
            for (int i = 0; i < editorView.getChildCount(); i++) {
                View child = editorView.getChildAt(i);
                if (child == source || child.getVisibility() != View.VISIBLE)
                    continue;
                int save = canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                canvas.concat(child.getMatrix());
                child.draw(canvas);
                canvas.restoreToCount(save);
            }
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            callback.onSuccess(imagePath);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    public static class PhotoEditorBuilder {
        private final Context context;
        private final EditorView editorView;
        private boolean pinchTextScalable = true;

        public PhotoEditorBuilder(Context context, EditorView editorView) {
            this.context = context;
            this.editorView = editorView;
        }

        public PhotoEditorBuilder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    public interface SaveCallback {
        void onSuccess(String imagePath);

        void onFailure(Exception e);
    }

    /**
     * One finger moves the item. Two fingers turn it by the change of the line between them and,
     * when pinch scaling is on, scale it by the change of its length. The line is taken in the
     * parent's coordinates, so the item's own turn does not feed back into it.
     */
    private class ItemTouch implements View.OnTouchListener {
        private final ItemType type;
        private float lastX, lastY, lastSpan;
        private final Vector2D lastLine = new Vector2D();

        ItemTouch(ItemType type) {
            this.type = type;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.bringToFront();
                    select(view);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    if (listener != null)
                        listener.onItemSelected(type);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastSpan = line(view, event, lastLine);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        Vector2D current = new Vector2D();
                        float span = line(view, event, current);
                        if (lastSpan > 0 && span > 0) {
                            if (pinchTextScalable) {
                                view.setScaleX(view.getScaleX() * span / lastSpan);
                                view.setScaleY(view.getScaleY() * span / lastSpan);
                            }
                            // angleBetween leaves both lines normalized; only direction is kept.
                            view.setRotation(view.getRotation() + Vector2D.angleBetween(lastLine, current));
                        }
                        lastSpan = span;
                        lastLine.set(current.x, current.y);
                    } else if (!Float.isNaN(lastX)) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger left down may be another one: the drag starts again from it.
                    lastX = Float.NaN;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null)
                        listener.onItemDeselected(type);
                    break;
            }
            return true;
        }

        /**
         * Sets line to the first two fingers' line in parent coordinates and returns its length.
         */
        private float line(View view, MotionEvent event, Vector2D line) {
            float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
            view.getMatrix().mapPoints(points);
            line.set(points[2] - points[0], points[3] - points[1]);
            return line.length();
        }
    }
}
