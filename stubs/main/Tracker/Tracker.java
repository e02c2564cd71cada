/*
 * Stand-in for the native object tracker (a JNI library that can't be had here). Small but real:
 * it keeps the luma patch of the box it was given and, in each next NV21 frame, searches near the
 * last place for the best match (mean absolute difference); status 2 when found, 0 when nothing
 * matches well.
 */
package Tracker;

public class Tracker {
    private static final int STEP = 4;
    private static final int RADIUS = 96;
    private static final int MAX_DIFFERENCE = 24;

    private int[] patch;
    private int x, y, w, h;

    public int initialize(byte[] nv21, int frameW, int frameH, int left, int top, int width, int height, boolean unused) {
        if (width < STEP || height < STEP || left < 0 || top < 0 || left + width > frameW || top + height > frameH) {
            patch = null;
            return 0;
        }
        x = left;
        y = top;
        w = width;
        h = height;
        patch = new int[(w / STEP) * (h / STEP)];
        int i = 0;
        for (int row = 0; row < h / STEP; row++) {
            for (int col = 0; col < w / STEP; col++) {
                patch[i++] = nv21[(y + row * STEP) * frameW + x + col * STEP] & 0xFF;
            }
        }
        return 2;
    }

    public int[] track(byte[] nv21, int frameW, int frameH) {
        if (patch == null) {
            return new int[]{x, y, w, h, 0};
        }
        long best = Long.MAX_VALUE;
        int bestX = x, bestY = y;
        for (int dy = -RADIUS; dy <= RADIUS; dy += STEP) {
            for (int dx = -RADIUS; dx <= RADIUS; dx += STEP) {
                int cx = x + dx, cy = y + dy;
                if (cx < 0 || cy < 0 || cx + w > frameW || cy + h > frameH) {
                    continue;
                }
                long sum = difference(nv21, frameW, cx, cy, best);
                if (sum < best) {
                    best = sum;
                    bestX = cx;
                    bestY = cy;
                }
            }
        }
        if (best == Long.MAX_VALUE || best / patch.length > MAX_DIFFERENCE) {
            return new int[]{x, y, w, h, 0};
        }
        x = bestX;
        y = bestY;
        return new int[]{x, y, w, h, 2};
    }

    private long difference(byte[] nv21, int frameW, int cx, int cy, long stopAt) {
        long sum = 0;
        int i = 0;
        for (int row = 0; row < h / STEP; row++) {
            int base = (cy + row * STEP) * frameW + cx;
            for (int col = 0; col < w / STEP; col++) {
                sum += Math.abs((nv21[base + col * STEP] & 0xFF) - patch[i++]);
            }
            if (sum >= stopAt) {
                return sum;
            }
        }
        return sum;
    }
}
