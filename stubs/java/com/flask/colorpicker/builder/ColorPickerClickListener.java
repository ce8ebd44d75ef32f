// Stand-in for the colour picker's ColorPickerClickListener (QuadFlask colorpicker), because it is not served.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
