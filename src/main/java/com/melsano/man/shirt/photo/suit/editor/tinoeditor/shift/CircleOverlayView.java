/*
 * Image view that shows a translucent white circle outline, with a marker bitmap at its centre, on
 * its own ARGB bitmap sized from the given width and height. drawCircle clears that bitmap,
 * divides the given centre and radius by scale, draws, and hands the bitmap to the view. Each call
 * therefore replaces the previous circle.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melsano.man.shirt.photo.suit.editor.R;

public class CircleOverlayView extends AppCompatImageView {

    private Bitmap bitmap;
    private Bitmap centerBitmap;
    private Canvas canvas;

    private Context context;

    private Paint eraserPaint;

    private Paint strokePaint;

    /**
     * Divider from input coordinates to bitmap pixels; it is applied to the centre, the radius and
     * the marker size.
     */
    private double scale;


    public CircleOverlayView(Context context, int width, int height, double scale) {
        this(context, null);
        // Replaces the context stored by the chained constructor with the application context,
        // which getCenterBitmap then uses for resources.
        this.context = context.getApplicationContext();
        this.scale = scale;
        centerBitmap = this.getCenterBitmap();
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }catch (Exception e){
        }
        canvas = new Canvas(bitmap);
        this.initPaints();
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The marker side is 25dp rounded to pixels, divided by scale: density 2.0 and scale 1 give a
     * 50 by 50 bitmap.
     */
    private Bitmap getCenterBitmap() {
        Resources r = this.context.getResources();
        double size = ViewUtils.centerMarkerPx(this.context);
        size /= scale;
        Bitmap outputBitmap = BitmapFactory.decodeResource(r, R.drawable.tinophoto_blur_round_center);
        outputBitmap = BitmapScaler.scaleBitmap(outputBitmap, (int) size, (int) size);
        return outputBitmap;
    }

    private void initPaints() {
        this.eraserPaint = new Paint();
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setARGB(178, 255, 255, 255);
        this.strokePaint.setStrokeWidth(3f);
    }


    public void drawCircle(float centerX, float centerY, float radius) {
        // The CLEAR paint wipes the whole bitmap to transparent before anything is redrawn.
        this.canvas.drawPaint(this.eraserPaint);

        float nX = (float) (centerX / scale);
        float nY = (float) (centerY / scale);
        float nR = (float) (radius / scale);

        this.canvas.drawCircle(nX, nY, nR, this.strokePaint);
        // Offsets by half the marker size so its centre sits on the circle centre: a 50-pixel
        // marker at nX 540 is drawn from 515.
        this.canvas.drawBitmap(centerBitmap, nX - centerBitmap.getWidth() / 2, nY - centerBitmap.getHeight() / 2, null);
        this.setImageBitmap(bitmap);
    }


}
