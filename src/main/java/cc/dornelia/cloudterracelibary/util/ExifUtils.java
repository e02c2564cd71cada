package cc.dornelia.cloudterracelibary.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class ExifUtils {

    public enum Orientation {
        OrientationUp,
        OrientationDown,
        OrientationUpMirrored,
        OrientationDownMirrored
    }

    /**
     * Little-endian, like every other field of a frame.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value & 0xFF), (byte) (value >> 8 & 0xFF)};
    }

    /**
     * Maps a point of an imageW x imageH frame to per-mille of the frame's width and height
     * (0..1000 each), so the gimbal reads it whatever the frame size.
     */
    public static void convertPoint(Point in, Point out, int imageW, int imageH) {
        out.set(in.x * 1000 / imageW, in.y * 1000 / imageH);
    }

    /**
     * Turns a rectangle in place between camera-frame and track-view coordinates of a width x
     * height area: at orientation 180 or 270 the picture is upside down, so the rectangle turns
     * half round; at 0 or 90 it stays. Its own inverse, so it serves both ways.
     */
    public static void rotateRect(Rect rect, int width, int height, int orientation) {
        if (orientation == 180 || orientation == 270) {
            rect.set(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
        }
    }

    public static void rotateRect(RectF rect, int width, int height, int orientation) {
        if (orientation == 180 || orientation == 270) {
            rect.set(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top);
        }
    }

    /** dp in whole pixels, rounded, for the screen in use. */
    public static int dp2px(Context context, float dp) {
        return Math.round(DensityUtil.dpToPx(context, dp));
    }
}
