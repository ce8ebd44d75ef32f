// Stand-in for the colour picker's ColorPickerView (QuadFlask colorpicker), because it is not served:
// `density` swatches, six to a row, whose hue steps round the wheel from the initial colour; a tap selects one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays out density flat swatches, six to a row, in place of the library's drawn colour wheel,
 * where density sets how finely that wheel is divided.
 */
public class ColorPickerView extends LinearLayout {
    public enum WHEEL_TYPE { FLOWER }

    private static final int PER_ROW = 6;
    private int selectedColor;
    private View selectedSwatch;

    public ColorPickerView(Context context, int initialColor, int density, OnColorSelectedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        selectedColor = initialColor;
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            int color = Color.HSVToColor(Color.alpha(initialColor), new float[]{(hsv[0] + 360f * i / density) % 360f, hsv[1], hsv[2]});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setScaleX(i == 0 ? 1f : 0.7f);
            swatch.setScaleY(swatch.getScaleX());
            if (i == 0) {
                selectedSwatch = swatch;
            }
            swatch.setOnClickListener(v -> {
                selectedSwatch.setScaleX(0.7f);
                selectedSwatch.setScaleY(0.7f);
                v.setScaleX(1f);
                v.setScaleY(1f);
                selectedSwatch = v;
                selectedColor = color;
                listener.onColorSelected(color);
            });
            row.addView(swatch, new LayoutParams(size, size));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
