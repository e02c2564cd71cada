package cc.dornelia.cloudterracelibary.util.bitfield;

/**
 * Packs values into a short: values[i] fills the bits from positions[i] up to the next position
 * (bit 16 for the last), so {length, flags} at {0, 10} gives length & 0x3FF | flags << 10.
 */
public class ShortBitField implements BitField<Short> {
    private short value;

    @Override
    public void setValues(Short[] values, int[] positions) {
        int result = 0;
        for (int i = 0; i < values.length; i++) {
            int end = i + 1 < positions.length ? positions[i + 1] : 16;
            int mask = (1 << (end - positions[i])) - 1;
            result |= (values[i] & mask) << positions[i];
        }
        value = (short) result;
    }

    @Override
    public Short getValue() {
        return value;
    }
}
