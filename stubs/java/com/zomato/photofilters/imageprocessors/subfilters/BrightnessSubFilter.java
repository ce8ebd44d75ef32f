// Replacement for the photo filters library (com.zomato.photofilters), which is not served here:
// adds brightness (about -100..100) to each colour channel, clamped to 0..255.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter implements SubFilter {
    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | Filter.clamp(((p >> 16) & 0xff) + brightness) << 16
                    | Filter.clamp(((p >> 8) & 0xff) + brightness) << 8 | Filter.clamp((p & 0xff) + brightness);
        }
    }
}
