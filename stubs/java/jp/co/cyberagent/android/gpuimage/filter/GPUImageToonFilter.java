// Stand-in for GPUImage's toon filter (jp.co.cyberagent.android.gpuimage), which cannot run here
// without OpenGL ES: on the CPU, a pixel whose Sobel edge magnitude (on luminance 0..1) is above the
// threshold turns black; the others have each channel quantized to quantizationLevels steps.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageToonFilter extends GPUImageFilter {
    private final float threshold;
    private final float quantizationLevels;

    /**
     * Both values are fixed here, since this stub lacks the library's no-argument constructor and
     * its setThreshold and setQuantizationLevels setters.
     */
    public GPUImageToonFilter(float threshold, float quantizationLevels) {
        this.threshold = threshold;
        this.quantizationLevels = quantizationLevels;
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        float[] luma = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (0.2125f * ((p >> 16) & 0xff) + 0.7154f * ((p >> 8) & 0xff) + 0.0721f * (p & 0xff)) / 255f;
        }
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int up = Math.max(y - 1, 0) * width, row = y * width, down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0), right = Math.min(x + 1, width - 1);
                float h = -luma[up + left] - 2 * luma[up + x] - luma[up + right]
                        + luma[down + left] + 2 * luma[down + x] + luma[down + right];
                float v = -luma[up + left] - 2 * luma[row + left] - luma[down + left]
                        + luma[up + right] + 2 * luma[row + right] + luma[down + right];
                int p = pixels[row + x];
                // A magnitude exactly equal to threshold keeps its colour here, whereas the
                // library's shader, using step, turns it black.
                if (Math.sqrt(h * h + v * v) > threshold) {
                    out[row + x] = p & 0xff000000;
                } else {
                    out[row + x] = (p & 0xff000000) | quantize((p >> 16) & 0xff) << 16
                            | quantize((p >> 8) & 0xff) << 8 | quantize(p & 0xff);
                }
            }
        }
        return out;
    }

    private int quantize(int channel) {
        return clamp((float) Math.floor(channel / 255f * quantizationLevels + 0.5f) / quantizationLevels * 255f);
    }
}
