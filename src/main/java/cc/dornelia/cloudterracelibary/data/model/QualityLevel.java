/*
 * Lists three quality levels, declared in order from high to low.
 */
package cc.dornelia.cloudterracelibary.data.model;

public enum QualityLevel {
    QUALITY_HIGH,
    QUALITY_MEDIUM,
    QUALITY_LOW,
}
