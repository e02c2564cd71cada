/*
 * Mutable holder for one set of camera settings: resolution, video size, video quality and facing
 * direction. Nothing checks or links these values, and each stays null until its setter runs.
 */
package cc.dornelia.cloudterracelibary.data.model;

import cc.dornelia.cloudterracelibary.camera.CameraManager.Facing;

public class CameraConfig {


    int[] resolution;
    VideoSize videoSize;
    VideoQuality quality;

    Facing facing;


    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    public VideoQuality getQuality() {
        return quality;
    }


    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void setVideoSize(VideoSize videoSize) {
        this.videoSize = videoSize;
    }

    public int[] getResolution() {
        return resolution;
    }

    public VideoSize getVideoSize() {
        return videoSize;
    }

    public Facing getFacing() {
        return facing;
    }

    /**
     * Builds a new two-element array with width at index 0 and height at index 1. getResolution
     * returns this same array, so a caller that edits it changes this config.
     */
    public void setResolution(int width, int height) {
        this.resolution = new int[]{width, height};
    }
}
