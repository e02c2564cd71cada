package cc.dornelia.cloudterracelibary.util.bitfield;

/**
 * Several values packed into one number: values[i] starts at bit positions[i].
 */
public interface BitField<T> {
    void setValues(T[] values, int[] positions);

    T getValue();
}
