/*
 * Callback that hands a single Bitmap to implementers through onImageSelected.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

import android.graphics.Bitmap;

public interface ImageListener {
    void onImageSelected(Bitmap bmp);
}
