/*
 * Background thread that waits half a second, decodes the image at Constants.editedImagePath and
 * applies a GPUImage toon filter off the UI thread. On the UI thread it then shows the filtered
 * bitmap in photoEditorView's source view, sets toonApplied, hides the progress indicator and
 * resets the selection.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsano.man.shirt.photo.suit.editor.config.Constants;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

class PreviewEffectThread extends Thread {
    final tinofinal_Activity activity;

    PreviewEffectThread(tinofinal_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        } finally {
            // Renders the preview whether or not the delay was interrupted
            Bitmap bitmap = BitmapFactory.decodeFile(new File(Constants.editedImagePath)
                    .getPath());
            GPUImage gpuImage = new GPUImage(
                    activity);
            // Uses a threshold of 0.5 and 10 quantization levels; changing either alters the look
            // of the preview.
            gpuImage.setFilter(new GPUImageToonFilter(0.5f, 10.0f));
            gpuImage.setImage(bitmap);
            final Bitmap filterImage = gpuImage.getBitmapWithFilterApplied();
            // If either is null nothing is shown and toonApplied stays unchanged.
            if (activity.photoEditorView != null && filterImage != null) {
                activity
                        .runOnUiThread(() -> {
                            activity.toonApplied = true;
                            activity.photoEditorView.getSource().setImageBitmap(filterImage);
                            activity.appUtils.hideProgress();
                            activity.resetSelection();
                        });
            }
        }
    }
}
