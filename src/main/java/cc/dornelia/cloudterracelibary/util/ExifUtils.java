package cc.dornelia.cloudterracelibary.util;

import android.graphics.Point;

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
}
