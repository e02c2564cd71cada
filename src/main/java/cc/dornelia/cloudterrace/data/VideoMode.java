/*
 * Holds video recording settings for each facing. applyParams reads the supported qualities and
 * preview sizes from CameraManager and caches them in fields. It fills in a default quality and
 * size only where the active config has none, and applies the config only in video mode.
 * setQuality later relies on the cached size list and applies its change immediately, whatever the
 * mode. getQualityIconRes maps the active quality to an icon.
 */
package cc.dornelia.cloudterrace.data;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.RecordState;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoMode extends CameraModeBase {
    /**
     * Both stay null until applyParams first runs, and setQuality and getQualityList depend on
     * that call having happened.
     */
    private List<VideoQuality> qualities;
    private List<VideoSize> sizes;
    private RecordState recordState = RecordState.RECORD_OFF;
    private static VideoMode instance;
    public static VideoMode getInstance(){
        if (instance == null){
            synchronized (CaptureState.class){
                if (instance == null){
                    instance = new VideoMode();
                }
            }
        }
        return instance;
    }

    @Override
    public void applyParams() {
        CameraConfig config = activeParams();
        // 帧率
        qualities = CameraManager.getInstance().getSupportedVideoQualities();
        // 帧率默认参数
        if (config.getQuality() == null) {
            if (qualities.contains(VideoQuality.QUALITY_1080_30)) {
                config.setQuality(VideoQuality.QUALITY_1080_30);
            } else {
                if (qualities.contains(VideoQuality.QUALITY_720_30)) {
                    config.setQuality(VideoQuality.QUALITY_720_30);
                }
            }
        }
        // 尺寸
        sizes = CameraManager.getInstance().getSupportedPreviewSizes();
        // A size already chosen, for example by setQuality, survives later calls; otherwise the
        // first 1080p or 720p entry in list order is taken.
        if (config.getVideoSize() == null){
            for (VideoSize size : sizes) {
                if (size == VideoSize.SIZE_1080P){
                    config.setVideoSize(VideoSize.SIZE_1080P);
                    break;
                }else if (size == VideoSize.SIZE_720P){
                    config.setVideoSize(VideoSize.SIZE_720P);
                    break;
                }
            }
        }

        if (CaptureState.getInstance().getMode() == CameraMode.MODE_VIDEO) {
            CameraManager.getInstance().applySettings(config);
            EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_PARAMS);
        }
    }

    public List<VideoQuality> getQualityList(){
        return qualities;
    }

    public void setQuality(VideoQuality quality){
        CameraConfig config = activeParams();
        config.setQuality(quality);
        // The 720p quality forces the 720p size. 4K and 1080p-30 use 1080p when it is listed,
        // otherwise 720p. Any other quality keeps the current size.
        switch (quality){
            case QUALITY_720_30:
                config.setVideoSize(VideoSize.SIZE_720P);
                break;
            case QUALITY_4K:
            case QUALITY_1080_30:
                if (sizes.contains(VideoSize.SIZE_1080P)){
                    config.setVideoSize(VideoSize.SIZE_1080P);
                }else{
                    config.setVideoSize(VideoSize.SIZE_720P);
                }
                break;
        }


        // Applied without checking the current mode, unlike applyParams.
        CameraManager.getInstance().applySettings(config);
        EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_PARAMS);

    }

    public VideoQuality getQuality(){
        // Reads from the config of whichever facing is active, so the value changes when the
        // camera switches.
        return activeParams().getQuality();
    }

    public int getQualityIconRes(){
        // A null quality and QUALITY_1080_30 both show this default icon.
        int res = R.mipmap.p1080f30;
        if (getQuality() == null) {
            return res;
        }
        switch (getQuality()){
            case QUALITY_4K:
                res = R.mipmap.p4kf30;
                break;
            case QUALITY_720_30:
                res = R.mipmap.p720f30;
                break;
            case QUALITY_1080_60:
                res = R.mipmap.p1080f60;
                break;
            case QUALITY_720_60:
                res = R.mipmap.p720f60;
                break;
        }
        return res;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public void setRecordState(RecordState state) {
        this.recordState = state;
    }
}
