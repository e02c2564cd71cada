/*
 * Holds the state for a motion time-lapse: snapshots taken at marked points, and a Segment between
 * each consecutive pair that gives an interval and a ratio. Adding a snapshot appends a default
 * Segment once there are at least two snapshots. Every segment change calls recalculate, which
 * refreshes the total interval and the interval-weighted average ratio. applyParams fixes 720p
 * output on the active facing and pushes it only in motion time-lapse mode. One instance is shared
 * through getInstance.
 */
package cc.dornelia.cloudterrace.data;

import android.graphics.Bitmap;

import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.RecordState;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MotionTimelapseData extends CameraModeBase {
    /**
     * 分段间隔描述
     */
    public static class Segment {
        /**
         * Defaults used for each segment that addSnapshot appends: ratio 0.5, interval 30.
         */
        public double ratio = 0.5;
        public int interval = 30;

        public double getRatio() {
            return ratio;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public int getInterval() {
            return interval;
        }
    }

    /**
     * 快照
     */
    public static class Snapshot {
        public Bitmap bitmap;
        /**
         * The snapshot number supplied by the caller; addSnapshot copies it into lastIndex, and it
         * is independent of the position in the list.
         */
        public int index;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getIndex() {
            return index;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    public static final int MAX_COUNT = 5;
    private int totalInterval = 0; // 总的拍摄间隔
    private double averageDuration = 0; // 大概视频总时长
    /**
     * -1 means no snapshot has been added since construction or the last reset.
     */
    private int lastIndex = -1; // 上次拍摄的图片序号
    private int currentIndex = 0; // 当前状态的标记图片信息
    private List<Snapshot> snapshots = new LinkedList<>();
    private List<Segment> segments = new LinkedList<>();
    private RecordState recordState = RecordState.RECORD_OFF;
    private static MotionTimelapseData instance;
    public static MotionTimelapseData getInstance(){
        if (instance == null){
            synchronized (CaptureState.class){
                if (instance == null){
                    instance = new MotionTimelapseData();
                }
            }
        }
        return instance;
    }

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Clears both lists and restores every counter to its initial value; recordState is left
     * unchanged.
     */
    public void reset(){
        snapshots.clear();
        segments.clear();
        lastIndex = -1;
        averageDuration = 0;
        totalInterval = 0;
        currentIndex = 0;
    }

    @Override
    public void applyParams() {
        CameraConfig config = activeParams();
        config.setQuality(VideoQuality.QUALITY_720_30);
        config.setVideoSize(VideoSize.SIZE_720P);
        config.setResolution(1280,720);
        if (CaptureState.getInstance().getMode() == CameraMode.MODE_MOTION_TIMELAPSE) {
            CameraManager.getInstance().applySettings(config);
            EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_PARAMS);
        }
    }

    /**
     * 添加一个截图
     */
    public void addSnapshot(Snapshot snapshot) {
        snapshots.add(snapshot);
        lastIndex = snapshot.index;
        // Each snapshot after the first adds one segment, so n snapshots give n-1 segments when
        // the lists are built only through this method.
        if (snapshots.size() > 1) { // 有足够的截图以后，就应该添加一个分段描述
            addSegment(new Segment());
        }
    }

    /**
     * 添加一个分段描述
     */
    public void addSegment(Segment sec) {
        segments.add(sec);
        recalculate();
    }

    public void setSegment(Segment seg, int index) {
        segments.set(index, seg);
        recalculate();
    }

    public void setRecordState(RecordState state) {
        this.recordState = state;
    }

    /**
     * 移除分段描述
     */
    public void removeSegment(int index) {
        // When no segment exists, this clears everything, snapshots included, instead of removing
        // one entry.
        if (segments.size() > 0) {
            segments.remove(index);
            recalculate();
        } else if (segments.size() == 0) {
            reset();
        }
    }

    /**
     * 移除不需要的截图
     */
    public void removeSnapshot(int index) {
        if (snapshots.size() > 0) {
            snapshots.remove(index);
            // Removing snapshot 0 drops segment 0, and removing snapshot i drops segment i-1. For
            // example, with snapshots A, B and C and segments A-B and B-C, removing B (index 1)
            // drops segment A-B.
            if(index == 0){
                removeSegment(0);
            }else{
                removeSegment(index-1);
            }
        }
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    private void recalculate() {
        // 计算总的拍摄间隔
        if (segments.size() > 0) {
            totalInterval = 0;
            double tmp = 0;
            for (Segment seg : segments) {
                totalInterval += seg.getInterval();
                tmp += seg.getInterval() / seg.getRatio();
            }
            // This is the harmonic mean of the ratios, weighted by interval. For example, segments
            // (30, 0.5) and (60, 0.25) give totalInterval 90 and tmp 60 + 240 = 300, so the result
            // is 90 / 300 = 0.3.
            averageDuration = (double) totalInterval / tmp;
        }
        // With no segments, both results are set to zero rather than dividing by an empty sum.
        if (segments.size() == 0) {
            averageDuration = 0;
            totalInterval = 0;
        }
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public int getTotalInterval() {
        return totalInterval;
    }

    public double getAverageDuration() {
        return averageDuration;
    }
}
