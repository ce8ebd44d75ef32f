// Stand-in for GPUImage's hue filter (jp.co.cyberagent.android.gpuimage), which cannot run here
// without OpenGL ES: rotates each pixel's colour about the grey axis by the hue angle, on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {
    private float hue = 90f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        double angle = Math.toRadians(hue % 360f), cos = Math.cos(angle), k = Math.sin(angle) / Math.sqrt(3);
        float same = (float) (cos + (1 - cos) / 3), plus = (float) ((1 - cos) / 3 + k), minus = (float) ((1 - cos) / 3 - k);
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            out[i] = (p & 0xff000000) | clamp(same * r + minus * g + plus * b) << 16
                    | clamp(plus * r + same * g + minus * b) << 8 | clamp(minus * r + plus * g + same * b);
        }
        return out;
    }
}
