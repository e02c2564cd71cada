/*
 * Callback pair: one confirm signal and one open-or-closed toggle report.
 */
package cc.dornelia.cloudterrace.ui.main.listener;

public interface SettingActionListener {
    void onConfirm();
    void onToggled(boolean isOpen);
}
