// Host stand-in for RenderScript's blur (android.renderscript), which Robolectric lacks: there its
// calls run but leave the pixels as they were. These Robolectric shadows of the pieces the blur
// screen calls (Allocation copies, ScriptIntrinsicBlur setRadius/setInput/forEach) compute the
// Gaussian blur on the CPU. Register both with @Config(shadows = {RenderScriptBlur.ShadowAllocation.class,
// RenderScriptBlur.ShadowScriptIntrinsicBlur.class}).
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /** An allocation holds a copy of its bitmap's pixels, as on a device. */
    @Implements(Allocation.class)
    public static class ShadowAllocation {
        int width, height;
        int[] pixels;

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
            Allocation allocation = reflector(AllocationReflector.class).createFromBitmap(rs, bitmap);
            ShadowAllocation shadow = Shadow.extract(allocation);
            shadow.width = bitmap.getWidth();
            shadow.height = bitmap.getHeight();
            shadow.pixels = new int[shadow.width * shadow.height];
            bitmap.getPixels(shadow.pixels, 0, shadow.width, 0, 0, shadow.width, shadow.height);
            return allocation;
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    @ForType(Allocation.class)
    interface AllocationReflector {
        @Static
        @Direct
        Allocation createFromBitmap(RenderScript rs, Bitmap bitmap);
    }

    /** Separable Gaussian of sigma 0.4 r + 0.6 over ceil(r) pixels each side, edges clamped. */
    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowScriptIntrinsicBlur {
        private ShadowAllocation input;
        private float radius = 5f;

        @Implementation
        protected void setInput(Allocation in) {
            input = Shadow.extract(in);
        }

        @Implementation
        protected void setRadius(float radius) {
            if (radius <= 0 || radius > 25) {
                throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
            }
            this.radius = radius;
        }

        @Implementation
        protected void forEach(Allocation out) {
            ShadowAllocation target = Shadow.extract(out);
            int r = (int) Math.ceil(radius);
            float sigma = 0.4f * radius + 0.6f;
            float[] kernel = new float[2 * r + 1];
            float sum = 0;
            for (int i = -r; i <= r; i++) {
                sum += kernel[i + r] = (float) Math.exp(-i * i / (2.0 * sigma * sigma));
            }
            for (int i = 0; i < kernel.length; i++) {
                kernel[i] /= sum;
            }
            int w = input.width, h = input.height;
            target.pixels = pass(pass(input.pixels, w, h, kernel, 1, w), w, h, kernel, w, h);
        }

        /** Convolves along rows (step 1) or columns (step w); length is the pixels along that line. */
        private static int[] pass(int[] src, int w, int h, float[] kernel, int step, int length) {
            int r = kernel.length / 2;
            int[] dst = new int[src.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int at = step == 1 ? x : y, base = y * w + x - at * step;
                    float alpha = 0, red = 0, green = 0, blue = 0;
                    for (int k = -r; k <= r; k++) {
                        int p = src[base + Math.min(length - 1, Math.max(0, at + k)) * step];
                        float f = kernel[k + r];
                        alpha += f * (p >>> 24);
                        red += f * ((p >> 16) & 0xff);
                        green += f * ((p >> 8) & 0xff);
                        blue += f * (p & 0xff);
                    }
                    dst[y * w + x] = Math.round(alpha) << 24 | Math.round(red) << 16 | Math.round(green) << 8 | Math.round(blue);
                }
            }
            return dst;
        }
    }
}
