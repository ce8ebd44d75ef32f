package com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The auto eraser's image view. It keeps the picture's pixels, the pixels shown (the picture with
 * its erase mask applied: an erased pixel is transparent) and the undo and redo history, one step
 * per fill or restore stroke. Mode 2 erases, when the finger lifts, the connected area whose colour
 * is within the threshold of the colour at the brush point; mode 4 brings back the picture's pixels
 * under a round brush. In any other mode, or with touch disabled, touches go to the container.
 * The brush point sits offset pixels above the finger; radius and offset are screen pixels, so
 * both are divided by the container's zoom.
 */
@SuppressLint({"ViewConstructor", "AppCompatCustomView"})
public class EraserView extends ImageView {

    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enable, int count);

        void onRedoStateChanged(boolean enable, int count);
    }

    /**
     * onAction(0) when a stroke starts (the screen hides its slider panel), onAction(1) when it
     * ends (shows it), then onActionCompleted with the mode.
     */
    public interface ActionListener {
        void onAction(int mode);

        void onActionCompleted(int mode);
    }

    /**
     * The pixel indexes one action changed; erase tells which way. seed is the fill's start pixel,
     * or -1 for a restore stroke.
     */
    private static class Step {
        final int[] indexes;
        final boolean erase;
        final int seed;

        Step(int[] indexes, boolean erase, int seed) {
            this.indexes = indexes;
            this.erase = erase;
            this.seed = seed;
        }
    }

    private final ArrayList<Step> undoSteps = new ArrayList<>();
    private final ArrayList<Step> redoSteps = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] pixels;
    private int[] shown;
    private Bitmap result;
    private int imageWidth, imageHeight;
    private int mode = 0;
    private int radius = 32;
    private int offset = 0;
    private int threshold = 30;
    private float scale = 1f;
    private boolean touchEnabled;
    private boolean touching;
    private float touchX, touchY;
    /** The restore stroke's last brush point, in picture pixels. */
    private float lastX, lastY;
    /** Pixel indexes the current restore stroke has brought back. */
    private int[] stroke = new int[256];
    private int strokeSize;
    private TinoShaderView tinoShaderView;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    public EraserView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);
        ringPaint.setColor(Color.RED);
    }

    /**
     * Keeps a copy of bm (the caller may recycle it) and starts with nothing erased and no history.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        pixels = new int[imageWidth * imageHeight];
        bm.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        shown = pixels.clone();
        result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(shown, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        undoSteps.clear();
        redoSteps.clear();
        super.setImageBitmap(result);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** The container's zoom, which turns screen pixels into this view's pixels. */
    public void updateScale(float scale) {
        this.scale = scale;
    }

    public void setTinoShaderView(TinoShaderView tinoShaderView) {
        this.tinoShaderView = tinoShaderView;
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** A new bitmap of the picture as shown: erased pixels transparent. */
    public Bitmap getFinalBitmap() {
        return Bitmap.createBitmap(shown, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * When the last applied step is a fill, fills again from its start pixel with the current
     * threshold, in its place.
     */
    public void applyThreshold() {
        if (undoSteps.isEmpty() || undoSteps.get(undoSteps.size() - 1).seed < 0) return;
        Step last = undoSteps.remove(undoSteps.size() - 1);
        apply(last.indexes, !last.erase);
        fill(last.seed % imageWidth, last.seed / imageWidth);
        report();
    }

    public void undo() {
        if (undoSteps.isEmpty()) return;
        Step step = undoSteps.remove(undoSteps.size() - 1);
        apply(step.indexes, !step.erase);
        redoSteps.add(step);
        report();
    }

    public void redo() {
        if (redoSteps.isEmpty()) return;
        Step step = redoSteps.remove(redoSteps.size() - 1);
        apply(step.indexes, step.erase);
        undoSteps.add(step);
        report();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || result == null || (mode != 2 && mode != 4)) return false;
        touchX = event.getX();
        touchY = event.getY() - offset / scale;
        // From view pixels to picture pixels through the image matrix.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {touchX - getPaddingLeft(), touchY - getPaddingTop()};
        inverse.mapPoints(point);
        float brush = inverse.mapRadius(radius / scale);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokeSize = 0;
                if (actionListener != null) actionListener.onAction(0);
                // Falls through: the first point is handled as a move.
            case MotionEvent.ACTION_MOVE:
                touching = true;
                if (mode == 4) {
                    // Brush dabs every half radius from the last point, so fast strokes leave no gaps.
                    float dx = point[0] - lastX, dy = point[1] - lastY;
                    int dabs = event.getActionMasked() == MotionEvent.ACTION_DOWN ? 1
                            : Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / Math.max(1f, brush / 2)));
                    for (int i = dabs - 1; i >= 0; i--) {
                        restore(point[0] - dx * i / dabs, point[1] - dy * i / dabs, brush);
                    }
                    lastX = point[0];
                    lastY = point[1];
                }
                if (tinoShaderView != null) {
                    int[] here = new int[2];
                    int[] there = new int[2];
                    getLocationOnScreen(here);
                    tinoShaderView.getLocationOnScreen(there);
                    tinoShaderView.show(here[0] - there[0] + touchX * scale, here[1] - there[1] + touchY * scale,
                            point[0], point[1], mode == 4 ? brush : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (tinoShaderView != null) tinoShaderView.hide();
                if (mode == 2 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int x = (int) point[0];
                    int y = (int) point[1];
                    if (x >= 0 && y >= 0 && x < imageWidth && y < imageHeight) fill(x, y);
                } else if (mode == 4 && strokeSize > 0) {
                    push(new Step(Arrays.copyOf(stroke, strokeSize), false, -1));
                }
                report();
                if (actionListener != null) {
                    actionListener.onAction(1);
                    actionListener.onActionCompleted(mode);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching && mode == 4) canvas.drawCircle(touchX, touchY, radius / scale, ringPaint);
    }

    /**
     * Erases the 4-connected area around (x, y) whose picture colour differs from the colour there
     * by at most threshold in each channel (alpha included). Breadth first over a queue, so any
     * area size is safe. Already erased pixels are crossed by their picture colour but not
     * recorded again.
     */
    private void fill(int x, int y) {
        int w = imageWidth;
        int seed = y * w + x;
        int colour = pixels[seed];
        boolean[] seen = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int[] next = new int[4];
        int head = 0, tail = 0, changed = 0;
        queue[tail++] = seed;
        seen[seed] = true;
        while (head < tail) {
            int p = queue[head++];
            if (shown[p] != 0) queue[changed++] = p;
            int px = p % w;
            next[0] = px > 0 ? p - 1 : -1;
            next[1] = px < w - 1 ? p + 1 : -1;
            next[2] = p - w;
            next[3] = p + w;
            for (int q : next) {
                if (q >= 0 && q < pixels.length && !seen[q] && near(pixels[q], colour)) {
                    seen[q] = true;
                    queue[tail++] = q;
                }
            }
        }
        // The changed pixels were copied to the queue's front, behind head, as it was read.
        if (changed == 0) return;
        int[] indexes = Arrays.copyOf(queue, changed);
        apply(indexes, true);
        push(new Step(indexes, true, seed));
    }

    private boolean near(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff)) > threshold) return false;
        }
        return true;
    }

    /** Brings back the picture's pixels within r of (cx, cy), recording those it changed. */
    private void restore(float cx, float cy, float r) {
        int x0 = Math.max(0, (int) (cx - r));
        int y0 = Math.max(0, (int) (cy - r));
        int x1 = Math.min(imageWidth - 1, (int) (cx + r));
        int y1 = Math.min(imageHeight - 1, (int) (cy + r));
        if (x0 > x1 || y0 > y1) return;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                int p = y * imageWidth + x;
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r && shown[p] != pixels[p]) {
                    shown[p] = pixels[p];
                    if (strokeSize == stroke.length) stroke = Arrays.copyOf(stroke, strokeSize * 2);
                    stroke[strokeSize++] = p;
                }
            }
        }
        result.setPixels(shown, y0 * imageWidth + x0, imageWidth, x0, y0, x1 - x0 + 1, y1 - y0 + 1);
    }

    private void apply(int[] indexes, boolean erase) {
        for (int p : indexes) shown[p] = erase ? 0 : pixels[p];
        result.setPixels(shown, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        invalidate();
    }

    private void push(Step step) {
        undoSteps.add(step);
        redoSteps.clear();
    }

    private void report() {
        if (undoRedoListener == null) return;
        undoRedoListener.onUndoStateChanged(!undoSteps.isEmpty(), undoSteps.size());
        undoRedoListener.onRedoStateChanged(!redoSteps.isEmpty(), redoSteps.size());
    }
}
