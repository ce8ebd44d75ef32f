// Replacement for the photo filters library (com.zomato.photofilters), which is not served here:
// tints by adding depth times each channel's factor, clamped to 0..255.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter implements SubFilter {
    private final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.red = depth * red;
        this.green = depth * green;
        this.blue = depth * blue;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | Filter.clamp(((p >> 16) & 0xff) + red) << 16
                    | Filter.clamp(((p >> 8) & 0xff) + green) << 8 | Filter.clamp((p & 0xff) + blue);
        }
    }
}
