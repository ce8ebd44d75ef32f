/*
 * Callback that receives one Bitmap, passed as filterImage, through onFilterResult.
 */
package com.melsano.man.shirt.photo.suit.editor.callbacks;

import android.graphics.Bitmap;

public interface FilterResultListener {
    void onFilterResult(Bitmap filterImage);
}
