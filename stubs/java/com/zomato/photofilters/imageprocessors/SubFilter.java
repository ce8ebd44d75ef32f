// Replacement for the photo filters library (com.zomato.photofilters), which is not served here (nor
// its native code): one step of a Filter, changing ARGB pixels in place in Java.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    void process(int[] pixels);
}
