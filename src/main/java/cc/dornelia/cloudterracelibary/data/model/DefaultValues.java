/*
 * Interface fields are implicitly public static final, so these are shared constants.
 */
package cc.dornelia.cloudterracelibary.data.model;

public interface DefaultValues {
    int offset = 0;
    int threshold = 3;
    int delay = 5;
    int limit = 10;
}
