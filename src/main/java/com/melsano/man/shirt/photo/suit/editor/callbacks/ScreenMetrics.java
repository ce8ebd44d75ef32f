/*
 * Callback that passes one Bitmap to implementers through onImageCropped.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

import android.graphics.Bitmap;

public interface ScreenMetrics {
    void onImageCropped(Bitmap bitmap);
}
