/*
 * Dialog button handler that deletes the image file at a given index of the activity's imagePaths.
 * It then empties that list and calls loadImages to rebuild it before dismissing the dialog.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoactivities;

import android.app.Dialog;
import android.content.DialogInterface;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final int position;
    final tinofoldActivity activity;
    final Dialog dialog;

    DeleteConfirmListener(tinofoldActivity activity, int position, Dialog dialog) {
        this.activity = activity;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        try {
            // The path is read before the list is cleared. If this line throws, for example on an
            // index out of range, the outer catch skips the dismiss and the dialog stays open.
            new File(activity.imagePaths.get(position)).delete();
            try {
                if (activity.imagePaths != null
                        && activity.imagePaths.size() > 0) {
                    activity.imagePaths.clear();
                }
                activity.loadImages();
            } catch (Exception ignored) {
            }
            this.dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
