/*
 * Holds fixed-interval time-lapse settings: an interval, a ratio and the recording state, with
 * defaults of 30 and 0.5. applyParams sets QUALITY_720_30 and SIZE_720P on the active facing's
 * config. It applies the config and posts a params-changed event only while the current mode is
 * time-lapse. One instance is shared through getInstance.
 */
package cc.dornelia.cloudterrace.data;

import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.RecordState;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import org.greenrobot.eventbus.EventBus;

public class TimelapseMode extends CameraModeBase {
    /**
     * Stored without validation; this class never reads these values itself.
     */
    private int interval = 30;
    private double ratio = 0.5;
    private RecordState recordState = RecordState.RECORD_OFF;
    private static TimelapseMode instance;
    public static TimelapseMode getInstance(){
        if (instance == null){
            synchronized (CaptureState.class){
                if (instance == null){
                    instance = new TimelapseMode();
                }
            }
        }
        return instance;
    }

    @Override
    public void applyParams() {
        CameraConfig config = activeParams();
        // Unlike the motion time-lapse mode, no resolution is set here, so the config keeps
        // whatever resolution it had.
        config.setQuality(VideoQuality.QUALITY_720_30);
        config.setVideoSize(VideoSize.SIZE_720P);
        if (CaptureState.getInstance().getMode() == CameraMode.MODE_TIMELAPSE) {
            CameraManager.getInstance().applySettings(config);
            EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_PARAMS);
        }
    }

    public double getRatio(){return ratio;}

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordState(RecordState state) {
        this.recordState = state;
    }

    public void setRatio(double ratio){
        this.ratio = ratio;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

}
