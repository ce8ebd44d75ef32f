// Replacement for the photo filters library (com.zomato.photofilters), which is not served here:
// scales each colour channel's distance from mid-grey by contrast (1.0 changes nothing).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter implements SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | Filter.clamp((((p >> 16) & 0xff) - 128) * contrast + 128) << 16
                    | Filter.clamp((((p >> 8) & 0xff) - 128) * contrast + 128) << 8
                    | Filter.clamp(((p & 0xff) - 128) * contrast + 128);
        }
    }
}
