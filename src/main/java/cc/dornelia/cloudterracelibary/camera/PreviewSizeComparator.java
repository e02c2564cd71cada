/*
 * Orders preview sizes by width alone, widest first, with equal widths comparing as equal. The
 * CameraUtils finders sort with it before scanning.
 */
package cc.dornelia.cloudterracelibary.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class PreviewSizeComparator implements Comparator<Camera.Size> {


    public int compareSizesByWidthDesc(Camera.Size sizeA, Camera.Size sizeB) {
        return sizeB.width - sizeA.width;
    }

    @Override
    public int compare(Camera.Size o1, Camera.Size o2) {
        return compareSizesByWidthDesc(o1, o2);
    }
}
