// Stand-in for GPUImage's Kuwahara (oil paint) filter (jp.co.cyberagent.android.gpuimage), which
// cannot run here without OpenGL ES: on the CPU, each pixel takes the mean colour of whichever of its
// four (radius+1)-square quadrants has the lowest variance, using summed-area tables.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageKuwaharaFilter extends GPUImageFilter {
    private final int radius;

    public GPUImageKuwaharaFilter(int radius) {
        this.radius = radius;
    }

    @Override
    protected int[] filter(int[] pixels, int width, int height) {
        int stride = width + 1;
        // Sums over [0,x) x [0,y) of each channel and of the squared channels.
        long[] sr = new long[stride * (height + 1)], sg = new long[sr.length], sb = new long[sr.length], sq = new long[sr.length];
        for (int y = 0; y < height; y++) {
            long rowR = 0, rowG = 0, rowB = 0, rowQ = 0;
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                rowR += r;
                rowG += g;
                rowB += b;
                rowQ += r * r + g * g + b * b;
                int i = (y + 1) * stride + x + 1;
                sr[i] = sr[i - stride] + rowR;
                sg[i] = sg[i - stride] + rowG;
                sb[i] = sb[i - stride] + rowB;
                sq[i] = sq[i - stride] + rowQ;
            }
        }
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double best = Double.MAX_VALUE;
                int color = 0;
                for (int q = 0; q < 4; q++) {
                    // Quadrant q spans [x0,x1] x [y0,y1], clipped to the image.
                    int x0 = (q & 1) == 0 ? Math.max(x - radius, 0) : x, x1 = (q & 1) == 0 ? x : Math.min(x + radius, width - 1);
                    int y0 = q < 2 ? Math.max(y - radius, 0) : y, y1 = q < 2 ? y : Math.min(y + radius, height - 1);
                    int a = y0 * stride + x0, b = y0 * stride + x1 + 1, c = (y1 + 1) * stride + x0, d = (y1 + 1) * stride + x1 + 1;
                    double n = (x1 - x0 + 1) * (y1 - y0 + 1);
                    double mr = (sr[d] - sr[b] - sr[c] + sr[a]) / n, mg = (sg[d] - sg[b] - sg[c] + sg[a]) / n, mb = (sb[d] - sb[b] - sb[c] + sb[a]) / n;
                    double variance = (sq[d] - sq[b] - sq[c] + sq[a]) / n - mr * mr - mg * mg - mb * mb;
                    if (variance < best) {
                        best = variance;
                        color = clamp((float) mr) << 16 | clamp((float) mg) << 8 | clamp((float) mb);
                    }
                }
                out[y * width + x] = (pixels[y * width + x] & 0xff000000) | color;
            }
        }
        return out;
    }
}
