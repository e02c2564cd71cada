/*
 * Lists the five camera modes, from panorama through motion timelapse.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum CameraMode {
    MODE_PANO,
    MODE_PICTURE,
    MODE_VIDEO,
    MODE_TIMELAPSE,
    MODE_MOTION_TIMELAPSE,
}
