/*
 * Background thread that waits half a second, decodes the image at Constants.editedImagePath and
 * applies a GPUImage Kuwahara filter off the UI thread. On the UI thread it then shows the
 * filtered bitmap in photoEditorView's source view, sets oilApplied, hides the progress indicator
 * and resets the selection.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;

class PreviewFilterThread extends Thread {
    final tinofinal_Activity activity;

    PreviewFilterThread(tinofinal_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ignored) {
        } finally {
            // Renders the preview whether or not the delay was interrupted
            Bitmap bitmap = BitmapFactory.decodeFile(new File(Constants.editedImagePath)
                    .getPath());
            GPUImage gpuImage = new GPUImage(
                    activity);
            // Kuwahara radius of 5 pixels; a larger radius smooths more strongly and costs more
            // work per pixel.
            gpuImage.setFilter(new GPUImageKuwaharaFilter(5));
            gpuImage.setImage(bitmap);
            final Bitmap filterImage = gpuImage.getBitmapWithFilterApplied();
            // If either is null nothing is shown and oilApplied stays unchanged.
            if (activity.photoEditorView != null && filterImage != null) {
                this.activity.runOnUiThread(() -> {
                    activity.oilApplied = true;
                    activity.photoEditorView.getSource().setImageBitmap(filterImage);
                    activity.appUtils.hideProgress();
                    activity.resetSelection();
                });
            }
        }
    }
}
