/*
 * Holds still-picture settings for each facing, plus a self-timer delay in seconds. applyParams
 * writes a picture resolution and a preview size into the active facing's config. It pushes the
 * config to CameraManager and posts a params-changed event only when the current mode is picture
 * mode; otherwise the config is just updated for later use.
 */
package cc.dornelia.cloudterrace.data;

import android.hardware.Camera;

import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 拍照模式参数
 * ------------------
 * | 前置摄像头参数 |
 * -----------------
 * | 后置摄像头参数 |
 * ------------------
 */

public class PictureMode extends CameraModeBase{
    private static PictureMode instance;
    /**
     * Defaults to 0 and is exposed both directly and through the accessor pair.
     */
    public int delaySeconds = 0;
    public static PictureMode getInstance(){
        if (instance == null){
            synchronized (CaptureState.class){
                if (instance == null){
                    instance = new PictureMode();
                }
            }
        }
        return instance;
    }

    @Override
    public void applyParams() {
        CameraConfig config = activeParams();
        // 分辨率
        List<Camera.Size> sizes = CameraManager.getInstance().getSupportedPictureSizes();
        // Uses whichever picture size the manager lists first; an empty list leaves the resolution
        // unchanged.
        if (sizes.size() > 0) {
            config.setResolution(sizes.get(0).width, sizes.get(0).height);
        }

        List<VideoSize> videoSizes = CameraManager.getInstance().getSupportedPreviewSizes();
        // The first entry that is 1080p or 720p wins, so the order of the list decides between
        // them.
        for (VideoSize size : videoSizes) {
            if (size == VideoSize.SIZE_1080P) {
                config.setVideoSize(VideoSize.SIZE_1080P);
                break;
            }else{
                if (size == VideoSize.SIZE_720P){
                    config.setVideoSize(VideoSize.SIZE_720P);
                    break;
                }
            }
        }
        if (CaptureState.getInstance().getMode() == CameraMode.MODE_PICTURE){
            CameraManager.getInstance().applySettings(config);
            EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_PARAMS);
        }
    }

    public int getDelaySeconds(){
        return delaySeconds;
    }

    public void setDelaySeconds(int seconds){
        this.delaySeconds = seconds;
    }
}
