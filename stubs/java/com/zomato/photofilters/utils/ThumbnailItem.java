// Replacement for the photo filters library (com.zomato.photofilters), which is not served here: a
// thumbnail's name, image and filter (an empty one, changing nothing, unless one is set).
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public String filterName;
    public Bitmap image;
    public Filter filter = new Filter();
}
