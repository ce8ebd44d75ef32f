/*
 * Callback that delivers one Bitmap, named editedImage, through onImageResult.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

import android.graphics.Bitmap;

public interface ImageResultListener {
    void onImageResult(Bitmap editedImage);
}
