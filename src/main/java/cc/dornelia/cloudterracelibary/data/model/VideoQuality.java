/*
 * Lists the video quality options that CameraConfig stores through setQuality.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum VideoQuality {
    QUALITY_1080_60,
    QUALITY_1080_30,
    QUALITY_720_60,
    QUALITY_720_30,
    QUALITY_4K
}
