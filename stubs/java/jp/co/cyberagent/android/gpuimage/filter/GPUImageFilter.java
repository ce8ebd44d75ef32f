// Stand-in for GPUImage's base filter (jp.co.cyberagent.android.gpuimage), which cannot run here:
// it computes through OpenGL ES, which Robolectric lacks. Filters compute on the CPU; this one
// passes the pixels through unchanged.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
    /** Returns a new bitmap: the filter applied to input. */
    public Bitmap apply(Bitmap input) {
        int width = input.getWidth(), height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = filter(pixels, width, height);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(out, 0, width, 0, 0, width, height);
        return output;
    }

    protected int[] filter(int[] pixels, int width, int height) {
        return pixels;
    }

    protected static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : (int) (value + 0.5f);
    }
}
