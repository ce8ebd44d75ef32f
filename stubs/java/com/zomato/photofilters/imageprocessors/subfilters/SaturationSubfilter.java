// Replacement for the photo filters library (com.zomato.photofilters), which is not served here:
// scales each colour channel's distance from the pixel's grey (luma) by level (0 grey, 1.0 unchanged).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = (p & 0xff000000) | Filter.clamp(grey + (r - grey) * level) << 16
                    | Filter.clamp(grey + (g - grey) * level) << 8 | Filter.clamp(grey + (b - grey) * level);
        }
    }
}
