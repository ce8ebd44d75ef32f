// Replacement for the photo filters library (com.zomato.photofilters), which is not served here: a
// small pack of named filters built from the brightness, contrast, saturation and overlay subfilters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {
    /**
     * The context is unused, and the pack holds six filters defined here, not the library's
     * different and longer list of named filters.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(filter("Warm", new ColorOverlaySubFilter(40, 0.6f, 0.25f, -0.3f), new SaturationSubfilter(1.2f)));
        filters.add(filter("Cool", new ColorOverlaySubFilter(40, -0.3f, 0.1f, 0.6f), new ContrastSubFilter(1.1f)));
        filters.add(filter("Vivid", new SaturationSubfilter(1.8f), new ContrastSubFilter(1.3f)));
        filters.add(filter("Mono", new SaturationSubfilter(0f), new ContrastSubFilter(1.2f)));
        filters.add(filter("Fade", new ContrastSubFilter(0.7f), new BrightnessSubFilter(30), new SaturationSubfilter(0.6f)));
        filters.add(filter("Rose", new ColorOverlaySubFilter(30, 0.7f, -0.1f, 0.3f), new BrightnessSubFilter(10)));
        return filters;
    }

    private static Filter filter(String name, SubFilter... subFilters) {
        Filter filter = new Filter(name);
        for (SubFilter subFilter : subFilters) filter.addSubFilter(subFilter);
        return filter;
    }
}
