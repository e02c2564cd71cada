/*
 * Adds switch state to a settings row; a new item starts unchecked and enabled, and the two flags
 * are set independently.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

public class SettingSwitchItem extends SettingItem {
    private boolean checked = false;
    private boolean enabled = true;

    public SettingSwitchItem() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
