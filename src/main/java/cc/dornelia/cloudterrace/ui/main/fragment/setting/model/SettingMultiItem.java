package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

import java.util.List;

import cc.dornelia.cloudterrace.data.MotionTimelapseData;

/**
 * Row model holding snapshot and segment lists plus a count and a value.
 */
public class SettingMultiItem extends SettingItem {
    List<MotionTimelapseData.Snapshot> choices;
    List<MotionTimelapseData.Segment> options;
    /**
     * Stored apart from the lists; nothing here keeps it equal to either list's size.
     */
    int count;
    double value;

    public SettingMultiItem() {

    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public List<MotionTimelapseData.Snapshot> getChoices() {
        return choices;
    }

    public List<MotionTimelapseData.Segment> getOptions() {
        return options;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setChoices(List<MotionTimelapseData.Snapshot> choices) {
        this.choices = choices;
    }

    public void setOptions(List<MotionTimelapseData.Segment> options) {
        this.options = options;
    }



}
