/*
 * Stand-in for the native panorama stitcher (a JNI library that can't be had here). Small but
 * real: it puts the frames side by side at one height, the frames' smallest, scaled down for lower
 * quality (mode 2 high: whole, 1 medium: half, 0 low: a quarter). Null for no frames.
 */
package Pano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Pano {

    public static Object stitchimage(int mode, Bitmap[] frames) {
        if (frames == null || frames.length == 0) {
            return null;
        }
        int height = Integer.MAX_VALUE;
        for (Bitmap frame : frames) {
            height = Math.min(height, frame.getHeight());
        }
        height = Math.max(1, height >> (2 - Math.max(0, Math.min(2, mode))));
        int width = 0;
        int[] widths = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            widths[i] = Math.max(1, frames[i].getWidth() * height / frames[i].getHeight());
            width += widths[i];
        }
        Bitmap panorama = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(panorama);
        int left = 0;
        for (int i = 0; i < frames.length; i++) {
            canvas.drawBitmap(frames[i], null, new Rect(left, 0, left + widths[i], height), null);
            left += widths[i];
        }
        return panorama;
    }
}
