/*
 * Adds a single text string to a settings row; it is null until set.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

public class SettingTextItem extends SettingItem {
    private String text;

    public SettingTextItem() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
