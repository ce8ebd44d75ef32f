// Stand-in for the colour picker's OnColorSelectedListener (QuadFlask colorpicker), because it is not served.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
