/*
 * Renders a circular shift effect into one ARGB bitmap that the view owns. drawRadialShift paints
 * the chosen source into that bitmap. It then covers the whole bitmap with a radial white gradient
 * under DST_IN, centred on the scaled touch point, and shows the result as this view's image. The
 * sized constructor creates the bitmap, canvas and paint, and it must run before any draw.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RadialShiftView extends AppCompatImageView {
  private int height;
  private Canvas canvas;
  private Paint paint;
  private Bitmap radialBitmap;
  private int width;
  private double scale;

  public RadialShiftView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Draws the scaled source at the origin of the shared bitmap with no paint, which keeps the
   * DST_IN mode out of this step; null or recycled input draws nothing.
   */
  private void processBitmap(Bitmap bitmap) {
    if ((bitmap != null) && (!bitmap.isRecycled())) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();

      bitmap = BitmapScaler.scaleBitmap(bitmap, width, height);
      if ((bitmap != null) && (!bitmap.isRecycled())) {
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
      }
    }
  }

  public void drawRadialShift(int mode,
                              float x, float y,
                              float radius, Bitmap originalBitmap,
                              Bitmap processedBitmap) {
    float halfRadius = radius / 2.0F;
    if (mode == 0) {
      processBitmap(originalBitmap);
    } else {
      processBitmap(processedBitmap);
    }
    // Transparent white at the centre and opaque white at the edge, so DST_IN clears the
    // inside of the circle.
    int[] colors = {16777215, 16777215, Color.WHITE, Color.WHITE};

    // Mode 0 fades over the last 3 units of the radius, and any other mode fades from half the
    // radius outward. Example with radius 80 and height 400: mode 0 gives stops 0, 0.9625, 1 and
    // 1, and mode 1 gives 0, 0.5, 1 and 1.
    float inset = 3.0F;
    if (mode != 0) {
      inset = halfRadius;
    }
    // Both radii are capped at height and floored at 0 before they become stop fractions.
    float innerRadius = Math.min(radius - inset, height);

    innerRadius = Math.max(innerRadius, 0.0F);

    float outerRadius = Math.min(radius, height);

    outerRadius = Math.max(outerRadius, 0.0F);

    // Centre and radius are divided by scale into bitmap pixels. CLAMP repeats the last opaque
    // stop beyond the radius, so everything outside the circle is kept.
    this.paint.setShader(
        new RadialGradient(
            (float) (x / scale),
            (float) (y / scale),
            (float) (radius / scale), colors,
            new float[] { 0.0F, innerRadius / radius, outerRadius / radius, 1.0F },
            Shader.TileMode.CLAMP));

    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    // Covering the full bitmap applies the mask everywhere, not just inside the circle.
    this.canvas.drawRect(0.0F, 0.0F, width, height, this.paint);

    setImageBitmap(this.radialBitmap);
  }

  public RadialShiftView(Context context, int width, int height,
                         double scale) {
    this(context, null);
    this.width = width;
    this.height = height;
    this.scale = scale;

    try {
      radialBitmap = Bitmap.createBitmap(width, height,
                                         Bitmap.Config.ARGB_8888);
    } catch (Exception ignored) {
    } catch (OutOfMemoryError ignored) {
    }
    canvas = new Canvas(radialBitmap);
    paint = new Paint();
  }
}
