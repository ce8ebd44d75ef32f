/*
 * Lets the user shift the hue of the edited image with a seek bar, then keep or discard the
 * change. onCreate decodes the image at Constants.editedImagePath into a GPUImageView, applies a
 * hue filter at the bar's midpoint, and swaps in a new filter on every bar change. The apply
 * button shows progress and starts a HueDelayThread with this activity. saveImage writes the
 * filtered bitmap as a PNG into the app folder, hands it to the static listener and finishes. Back
 * press instead rewrites that same file from tinofinal_Activity.resultBitmap.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.melsano.man.shirt.photo.suit.editor.R;
import com.melsano.man.shirt.photo.suit.editor.callbacks.ImageListener;
import com.melsano.man.shirt.photo.suit.editor.config.Constants;
import com.melsano.man.shirt.photo.suit.editor.tinoutils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class tinoHueActivity extends AppCompatActivity {

    private AppUtils helper;
    private GPUImageView gpuImageView;
    AppCompatSeekBar hueSeekBar;
    /**
     * Static, so setListener replaces it for every instance of this activity, and it stays set
     * after the activity is destroyed.
     */
    static ImageListener listener;
    ImageView applyButton;
    View anchorView;

    // Writes the filtered image to the app folder and hands it to the listener
    final void saveImage()
    {
        // Renders the current filter into a new bitmap; when this is null the method does nothing
        // and the activity stays open.
        Bitmap bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();

        if (bitmap != null)
        {
            try {
                helper.hideProgress();
                String fullPath = helper.getApkFolderPath();
                // Same file name that onBackPressed writes, so whichever of the two runs last
                // decides the file's content.
                File file = new File(fullPath,Constants.editedFileName+".png");
                String path = file.getPath();
                file.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value 0 here.
                bitmap.compress(Bitmap.CompressFormat.PNG,0,bytes);
                byte[] bitmapdata = bytes.toByteArray();
                FileOutputStream fo = new FileOutputStream(file);
                try {
                fo.write(bitmapdata);
                fo.flush();
                } finally {
                fo.close();
                }
                // The file name is at least ".png", so this path is non-empty once the write has
                // succeeded.
                if (!path.equalsIgnoreCase("")) {
                    if (listener != null) {
                        listener.onImageSelected(bitmap);
                    }
                    finish();
                }
            } catch (IOException e) {
                helper.hideProgress();
                helper.showToast(getString(R.string.something_went_wrong));
            }
        }
    }

    // Maps a 0-100 progress value onto the range [min, max]
    protected float scaleProgress(int progress, float min, float max) {
        // The arithmetic is float because max - min is float. For example, progress 50 with range
        // 0 to 360 gives (360 * 50 / 100) + 0 = 180; progress 0 gives 0, and progress 100 gives
        // 360.
        return ((max - min) * progress/100) + min;
    }
    public void setListener(ImageListener listener) {
        this.listener = listener;
    }
    @Override
    @SuppressLint("WrongThread")
    public void onBackPressed()
    {
        helper.showProgress(getString(R.string.please_wait));

        // Restore the last saved result so the edit is discarded
        if(tinofinal_Activity.resultBitmap!=null)
        {

            try {
                String fullPath = helper.getApkFolderPath();
                File file = new File(fullPath,Constants.editedFileName+".png");
                file.createNewFile();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Overwrites the edited file with the last kept result, so the hue change is not
                // left on disk; when resultBitmap is null the file is left as it is.
                tinofinal_Activity.resultBitmap.compress(Bitmap.CompressFormat.PNG,0,bytes);
                byte[] bitmapdata = bytes.toByteArray();
                FileOutputStream fo = new FileOutputStream(file);
                try {
                fo.write(bitmapdata);
                fo.flush();
                } finally {
                fo.close();
                }
            } catch (IOException e) {
                helper.hideProgress();
                helper.showToast(getString(R.string.something_went_wrong));
            }
        }

        helper.hideProgress();
        finish();
        // finish() already ends the activity; super.onBackPressed() still runs afterwards.
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tinoactivity_hue);
        helper = new AppUtils(this);

        gpuImageView = findViewById(R.id.gpuImageView);

        applyButton = findViewById(R.id.iv_apply);
        hueSeekBar = findViewById(R.id.seekBar_cursor);

        String imageUrl=Constants.editedImagePath;
        File file = new File(imageUrl);
        String path=file.getPath();
        // A File built from a String keeps that path, so this is empty only when editedImagePath
        // is empty.
        if (!path.isEmpty()) {
            final Bitmap bitmap = BitmapFactory.decodeFile(path);

            if (bitmap != null){
                gpuImageView.setImage(bitmap);
            } else {
                // anchorView is null unless assigned, in which case a toast is shown instead of a
                // snackbar.
                if (anchorView == null)
                { helper.showToast(getString(R.string.image_invalid)); }
                else { helper.showSnackbar(anchorView,getString(R.string.image_invalid)); }
                // finish() does not return from onCreate, so the listener and filter setup below
                // still runs on a view with no image.
                finish();
            }
        } else {
            if (anchorView == null)
            { helper.showToast(getString(R.string.image_invalid)); }
            else { helper.showSnackbar(anchorView,getString(R.string.image_invalid)); }
            finish();
        }

        applyButton.setOnClickListener(view -> {
            if (gpuImageView != null) {

                try
                {
                    helper.showProgress(getString(R.string.please_wait));
                // The activity is passed in, so the thread can reach saveImage and the progress
                // helper.
                new HueDelayThread(tinoHueActivity.this).start();
                } catch (Exception e) { }
            }

        });

        // The change listener is attached only further down, so this call applies no filter; the
        // starting 180-degree filter is set explicitly on the next lines.
        hueSeekBar.setProgress(50);
        GPUImageHueFilter  hue=new GPUImageHueFilter();
        float scaleValue = scaleProgress(50,0.0f,360f);
        hue.setHue(scaleValue);
        gpuImageView.setFilter(hue);
        gpuImageView.requestRender();



        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // A fresh filter is created for each progress change, and requestRender redraws
                // the view with it.
                GPUImageHueFilter  hue=new GPUImageHueFilter();
                float scaleValue = scaleProgress(progress,0.0f,360f);
                hue.setHue(scaleValue);
                gpuImageView.setFilter(hue);
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Dismisses any progress indicator still showing, such as one started by the apply
            // button.
            helper.hideProgress();
        } catch (Exception e) { }
    }
}
