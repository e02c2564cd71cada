/*
 * Lists the two video sizes that CameraConfig stores through setVideoSize.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum VideoSize {
    SIZE_1080P,
    SIZE_720P,

}
