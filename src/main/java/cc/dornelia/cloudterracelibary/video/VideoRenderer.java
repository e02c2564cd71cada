package cc.dornelia.cloudterracelibary.video;

import cc.dornelia.cloudterracelibary.filter.FilterFactory;

import java.util.EnumSet;

/**
 * The recording side of a filtered preview: which filters the recorded frames pass through, the
 * filter mode and scale, and the latest frame's texture matrix and timestamp.
 */
public class VideoRenderer {
    private final EnumSet<FilterFactory.FilterType> filters = EnumSet.noneOf(FilterFactory.FilterType.class);
    private final float[] frameMatrix = new float[16];
    private int filterMode;
    private float scaleX = 1, scaleY = 1;
    private long frameTimestamp;

    public void addFilter(FilterFactory.FilterType filterType) {
        filters.add(filterType);
    }

    public void removeFilter(FilterFactory.FilterType filterType) {
        filters.remove(filterType);
    }

    public void setFilterMode(int mode) {
        filterMode = mode;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void updateFrame(float[] matrix, long timestamp) {
        System.arraycopy(matrix, 0, frameMatrix, 0, frameMatrix.length);
        frameTimestamp = timestamp;
    }
}
