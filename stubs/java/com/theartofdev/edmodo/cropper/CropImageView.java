// Stand-in for the image cropper's CropImageView (android-image-cropper), because it is not served:
// only its result type, which carries the Uri of the cropped image file.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
