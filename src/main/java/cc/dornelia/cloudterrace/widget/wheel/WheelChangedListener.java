package cc.dornelia.cloudterrace.widget.wheel;

/**
 * Told when the wheel's current item changes.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
