package com.melsano.man.shirt.photo.suit.editor.tinoutils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size of the editing area that overlay items are placed in. Items give their position and size
 * as percentages, and this turns them into pixels. The base size is fitted inside the screen size
 * keeping its aspect ratio; with equal sizes the scaled size is the screen size itself.
 */
public class ScreenScaler {
    private final int scaledWidth, scaledHeight;

    private ScreenScaler(int[] screenSize, int[] baseSize) {
        float scale = Math.min(screenSize[0] / (float) baseSize[0], screenSize[1] / (float) baseSize[1]);
        scaledWidth = Math.round(baseSize[0] * scale);
        scaledHeight = Math.round(baseSize[1] * scale);
    }

    /**
     * Both arrays hold {width, height} in pixels.
     */
    public static ScreenScaler getInstance(Context context, int[] screenSize, int[] baseSize) {
        return new ScreenScaler(screenSize, baseSize);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    /**
     * For example, 30 percent of a scaled width of 1080 is 324.
     */
    public float percentOfWidth(float percent) {
        return scaledWidth * percent / 100f;
    }

    public float percentOfHeight(float percent) {
        return scaledHeight * percent / 100f;
    }

    /**
     * Alpha included, so Color.parseColor gives back the same colour: red is "#FFFF0000".
     */
    public String toHexColor(int color) {
        return String.format("#%08X", color);
    }
}
