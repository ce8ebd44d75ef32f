package com.melsano.man.shirt.photo.suit.editor.tinoeditor.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decode, resize and dp helpers of the auto eraser. */
public class BitmapUtils {

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The drawable decoded and stretched to width x height. */
    public static Bitmap decodeScaledResource(Context context, int resId, int width, int height) {
        return Bitmap.createScaledBitmap(decodeResource(context, resId), width, height, true);
    }

    /** bitmap scaled, up or down, to the largest size that fits width x height at its own aspect. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
