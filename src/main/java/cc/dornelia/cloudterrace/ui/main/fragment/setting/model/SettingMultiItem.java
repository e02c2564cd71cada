/*
 * Stores time-lapse snapshot and segment lists with two summary numbers; nothing here derives the
 * interval or the duration from the lists, so each must be set separately when the lists change.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting.model;

import java.util.List;

import cc.dornelia.cloudterrace.data.MotionTimelapseData;

/**
 * Row model holding snapshot and segment lists plus the total interval and the average duration.
 */
public class SettingMultiItem extends SettingItem {
    /**
     * Both lists are kept by reference and stay null until their setters run.
     */
    List<MotionTimelapseData.Snapshot> snapshots;
    List<MotionTimelapseData.Segment> segments;
    /**
     * Whole-number total, while the average is a double; both default to 0 on a new item.
     */
    int totalInterval;
    double averageDuration;

    public SettingMultiItem() {

    }

    public void setTotalInterval(int totalInterval) {
        this.totalInterval = totalInterval;
    }

    public double getAverageDuration() {
        return averageDuration;
    }

    public void setAverageDuration(double averageDuration) {
        this.averageDuration = averageDuration;
    }

    public List<MotionTimelapseData.Snapshot> getSnapshots() {
        return snapshots;
    }

    public List<MotionTimelapseData.Segment> getSegments() {
        return segments;
    }

    public int getTotalInterval() {
        return totalInterval;
    }

    public void setSnapshots(List<MotionTimelapseData.Snapshot> snapshots) {
        this.snapshots = snapshots;
    }

    public void setSegments(List<MotionTimelapseData.Segment> segments) {
        this.segments = segments;
    }



}
