/*
 * Renders a straight-band shift effect into one ARGB bitmap that the view owns. Each
 * drawLinearShift call paints the chosen source image into that bitmap through the shared canvas.
 * It then masks the bitmap with a vertical white gradient under DST_IN, rotated about the band
 * centre, and shows the bitmap as this image view's content. Coordinates arrive in the caller's
 * space and are divided by scale before use. The sized constructor must run first, because it
 * creates the bitmap, canvas and paint that every draw reuses.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LinearShiftView extends AppCompatImageView {
  private int width;
  private Bitmap shiftBitmap;
  private Paint paint;
  private Canvas canvas;
  private double scale;
  private int height;

  public LinearShiftView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Paints the source into the shared bitmap with a null paint, so the DST_IN mode left on the
   * field paint does not apply here; a null or recycled source leaves the bitmap untouched.
   */
  private void drawBitmapOnCanvas(Bitmap bitmap) {
    if ((bitmap != null) && (!bitmap.isRecycled())) {
      int scaledSize;
      if (bitmap.getWidth() > bitmap.getHeight()) {
        scaledSize = bitmap.getHeight() * width / bitmap.getWidth();
      } else {
        scaledSize = bitmap.getWidth() * width / bitmap.getHeight();
      }

      // The source is scaled to this view's width and height, then drawn at the top-left.
      if ((bitmap = BitmapScaler.scaleBitmap(bitmap,
                                             width,
                                             height)) != null) {
        // A recycled result is skipped rather than drawn.
        if (bitmap.isRecycled()) {
          return;
        }
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
      }
    }
  }

  public void drawLinearShift(int mode, float x, float y, float rotate,
                              float radius, Bitmap originalBitmap,
                              Bitmap processedBitmap) {
    try {
      // Caller coordinates are divided by scale to land in bitmap pixels; with scale 2, a touch at
      // x 400 maps to 200.
      x = (float) (x / this.scale);
      y = (float) (y / this.scale);
      radius = (float) (radius / this.scale);

      // Mode 0 starts from originalBitmap and any other mode from processedBitmap; the mode also
      // picks the band's fade width below.
      if (mode == 0) {
        drawBitmapOnCanvas(originalBitmap);
      } else {
        drawBitmapOnCanvas(processedBitmap);
      }

      // 16777215 is fully transparent white. Under DST_IN the band centre
      // is cleared, and the ends stay opaque.
      int[] colors = { Color.WHITE, Color.WHITE, 16777215, 16777215, Color.WHITE, Color.WHITE };
      float[] positions = new float[6];

      // Angle normalisation whose result is not used
      double angle = 360.0D;
      double step = rotate;
      do {
        angle -= step;
        step = 180.0D;
      } while (angle >= 180.0D);

      // Worked example with height 400, and y 100 and radius 80 after scaling: halfRadius is 40,
      // startY 60 and endY 140. Mode 0 gives topY 63 and bottomY 137, and mode 1 gives 80 and 120,
      // so mode 1 fades over 20 pixels on each side while mode 0 fades over 3.
      float halfRadius = radius / 2.0F;

      float startY = ViewUtils.clampToRange(y - halfRadius, height);

      float topY;
      float bottomY;
      if (mode == 0) {
        topY = ViewUtils.clampToRange(y - halfRadius + 3.0F, height);

        bottomY = ViewUtils.clampToRange(y + halfRadius - 3.0F, height);
      } else {
        topY = ViewUtils.clampToRange(y - radius / 4.0F, height);

        bottomY = ViewUtils.clampToRange(y + radius / 4.0F, height);
      }

      float endY = ViewUtils.clampToRange(y + halfRadius, height);

      // Stops are fractions of height, so the mode 1 example above yields 0, 0.15, 0.2, 0.3, 0.35
      // and 1; the colour array lines up index by index with these six stops.
      positions[0] = 0.0F;

      positions[1] = (startY / height);

      positions[2] = (topY / height);

      positions[3] = (bottomY / height);

      positions[4] = (endY / height);

      positions[5] = 1.0F;

      paint.setShader(
          new LinearGradient(0.0F, 0.0F, 0.0F, height, colors, positions,
                             Shader.TileMode.CLAMP));

      paint.setAntiAlias(true);

      // DST_IN keeps the bitmap's pixels scaled by the gradient's alpha, and the paint keeps this
      // mode for later calls.
      paint.setXfermode(
          new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

      // Restore undoes the rotation, so it never builds up over successive calls.
      canvas.save();

      canvas.rotate(rotate, x, y);

      // The rectangle spans from minus height to twice height on each axis, so the rotated
      // gradient is drawn well past the top and bottom of the bitmap.
      canvas.drawRect(
          -height, -height, height * 2, height * 2,
          paint);
      canvas.restore();
      // This is reached only when every earlier step succeeded; a caught error skips it.
      setImageBitmap(shiftBitmap);
      return;
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    }
  }

  public Bitmap getLinearShiftBitmap() {
    return shiftBitmap;
  }

  public LinearShiftView(Context context, int width, int height,
                         double scale) {
    this(context, null);
    this.width = width;
    this.scale = scale;
    this.height = height;
    try {
      // ARGB_8888 gives the bitmap an alpha channel, which the DST_IN mask needs to make pixels
      // transparent.
      shiftBitmap = Bitmap.createBitmap(width, height,
                                        Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError ignored) {
    } catch (Exception ignored) {}
    try {
      canvas = new Canvas(shiftBitmap);
      paint = new Paint();
      return;
    } catch (OutOfMemoryError ignored) {
    } catch (Exception ignored) {
    }
  }
}
