/*
 * Lists the three panorama types a caller can choose between.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum PanoramaType {
    PANO_180,
    PANO_330,
    PANO_12,
}
