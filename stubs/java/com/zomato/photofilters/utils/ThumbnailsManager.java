// Replacement for the photo filters library (com.zomato.photofilters), which is not served here:
// collects thumbnail items, then gives each a small copy of its image with its filter applied.
package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsManager {
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    /** Processes the added items (100 dp square each) and hands them out; the manager is empty after. */
    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem item : thumbs) {
            Bitmap image = Bitmap.createScaledBitmap(item.image, size, size, false).copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.processFilter(image);
            processed.add(item);
        }
        thumbs.clear();
        return processed;
    }
}
