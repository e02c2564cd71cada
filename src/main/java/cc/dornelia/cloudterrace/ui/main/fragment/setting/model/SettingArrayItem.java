/*
 * Plain data holder: each setter stores its argument as is and each getter returns it, with no
 * validation or copying.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

/**
 * Row model with label and value arrays, a title string id and a selected index.
 */
public class SettingArrayItem extends SettingItem {
    int titleRes;

    String text;
    /**
     * Setters keep the caller's array reference, so later edits to that array show through the
     * getters.
     */
    String [] labels;
    double[] values;
    /**
     * Stored without any bounds check against the arrays; a new item starts at 0.
     */
    int selection;

    public SettingArrayItem() {
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void setValues(double[] values) {
        this.values = values;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public String getText() {
        return text;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String[] getLabels() {
        return labels;
    }

    public double[] getValues() {
        return values;
    }

    public int getSelection() {
        return selection;
    }

    public void setText(String text) {
        this.text = text;
    }
}
