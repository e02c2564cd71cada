package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

/**
 * Row model with label and value arrays, a selected index and a step count.
 */
public class SettingArrayItem extends SettingItem {
    /**
     * Not checked against the array lengths, so it may point outside them.
     */
    int selectedIndex;

    String text;
    String [] labels;
    double[] values;
    int stepCount;

    public SettingArrayItem() {
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelection(int stepCount) {
        this.stepCount = stepCount;
    }

    /**
     * Stored by reference; the lengths of values and labels are never compared here.
     */
    public void setValues(double[] values) {
        this.values = values;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public String getText() {
        return text;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String[] getLabels() {
        return labels;
    }

    public double[] getValues() {
        return values;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setText(String text) {
        this.text = text;
    }
}
