// Stand-in for the image cropper's CropImageActivity (android-image-cropper), because it is not served:
// asks the system for an image, writes the whole image (the cropper's default frame) to a file in the
// app's cache and returns that file's Uri; returns RESULT_CANCELED when nothing is chosen.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        setResult(RESULT_CANCELED);
        if (picked != null) {
            String type = getContentResolver().getType(picked);
            try (InputStream in = getContentResolver().openInputStream(picked)) {
                File file = File.createTempFile("cropped", type != null && type.startsWith("image/") ? "." + type.substring(6) : null, getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file)));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
