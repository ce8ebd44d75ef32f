package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {

    /**
     * @param bitmapToScale is the bitmap that will be scaled
     * @param newWidth      the new width of the resulting bitmap
     * @param newHeight     the new height of the resulting bitmap
     * @return the new scaled bitmap or null if scaling fails
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        // Targets below 1 are raised to 1. Any exception or OutOfMemoryError returns null, so
        // callers must check the result.
        try {
            if(newWidth <= 0) {
                newWidth = 1;
            }
            if(newHeight <= 0) {
                newHeight = 1;
            }
            int width = bitmapToScale.getWidth();
            int height = bitmapToScale.getHeight();
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
            return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, true);
        } catch (Exception | OutOfMemoryError ignored) {
        }
        return null;
    }
}
