/*
 * Image view that draws two parallel translucent white lines, the edges of a band, on its own
 * transparent bitmap, rotated about the band centre. Each drawLines call clears the bitmap and
 * redraws, so only the latest band shows.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LineOverlayView extends AppCompatImageView {
    private Bitmap bitmap;
    private Canvas canvas;

    private Paint eraserPaint;

    private Paint linePaint;

    /**
     * Bitmap height; it bounds the line positions and sets how far the lines reach to the left and
     * right.
     */
    private int size;

    private double scale;

    public LineOverlayView(Context context, int width, int height, double scale) {

        this(context, null);
        this.scale = scale;
        size = height;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }catch(Exception e){
        }
        canvas = new Canvas(bitmap);
        initPaints();
    }

    public LineOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initPaints() {
        this.eraserPaint = new Paint();
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        this.linePaint = new Paint();
        this.linePaint.setARGB(178, 255, 255, 255);
        this.linePaint.setStrokeWidth(3f);
        this.linePaint.setAntiAlias(true);
    }

    /**
     * draws 2 lines
     *
     * @param x centerX of the band
     * @param y centerY of the band
     * @param angle the rotation to draw the lines at
     * @param maskSize the distance between the 2 lines
     */
    public void drawLines(float x, float y, float angle, float maskSize) {
        this.canvas.drawPaint(this.eraserPaint);


        float nX = (float) (x / scale);
        float nY = (float) (y / scale);

        float width = (float) (maskSize / scale);
        float distance = width / 2.0f;
        // The lines sit half the band width above and below the centre, held within 0..size: y
        // 540, maskSize 202.5 and scale 1 give 438.75 and 641.25.
        float top = ViewUtils.clampToRange(-1 * distance + nY, size);
        float bottom = ViewUtils.clampToRange(distance + nY, size);
        // save and restore keep the rotation from carrying over into later draws on the same
        // canvas.
        canvas.save();
        canvas.rotate(angle, nX, nY);
        // The lines run from -size to 2*size, so after rotation they still reach well past the
        // centre on both sides.
        this.canvas.drawLine(-size, top, 2 * size, top, this.linePaint);
        this.canvas.drawLine(-size, bottom, 2 * size, bottom, this.linePaint);
        canvas.restore();
        this.setImageBitmap(bitmap);
    }


}
