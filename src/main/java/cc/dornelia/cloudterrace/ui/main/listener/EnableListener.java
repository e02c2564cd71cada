package cc.dornelia.cloudterrace.ui.main.listener;

/**
 * Reports a change of enabled state; the flag is the new state.
 */
public interface EnableListener {
    void onEnabledChanged(boolean fragmentEnable);
}
