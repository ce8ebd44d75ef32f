/*
 * Callback that receives one Bitmap, passed as blurImage, through onBlurResult.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

import android.graphics.Bitmap;

public interface BlurResultListener {
    void onBlurResult(Bitmap blurImage);
}
