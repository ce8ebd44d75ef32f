/*
 * Static pixel helpers: the distance between two fingers, clamping to a range, a 25dp marker size
 * and the screen size from display metrics.
 */
package com.melsano.man.shirt.photo.suit.editor.tinoeditor.shift;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class ViewUtils {
    /**
     * Needs at least two pointers; fingers 3 apart in x and 4 in y give 5.
     */
    static double getFingerDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    static float clampToRange(float input,float size) {
        float value = input;
        // Values within 1e-8 of either end snap to that end: -5 gives 0, and 1925 with size 1920
        // gives 1920.
        if (value < 0.00000001) {
            value = 0;
        }

        if (value > size - 0.00000001) {
            value = size;
        }
        return value;
    }

    static int centerMarkerPx(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = 25 * (metrics.density);
        // Adds 0.5 before truncating, to round: density 2.625 gives 65.625, which becomes 66.
        return (int) (px + 0.5f);
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
