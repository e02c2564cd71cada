/*
 * Holds panorama capture settings and progress: the panorama type with its matching shot count, a
 * quality level, a capture state, a progress value and the bitmaps collected so far. applyParams
 * chooses a picture resolution and a preview size for the active facing. It pushes them to
 * CameraManager only in panorama mode. The resource getters map the type and the quality to an
 * icon and a label. One instance is shared through getInstance.
 */
package cc.dornelia.cloudterrace.data;

import android.graphics.Bitmap;
import android.hardware.Camera;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.PanoramaType;
import cc.dornelia.cloudterracelibary.data.model.QualityLevel;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PanoramaMode extends CameraModeBase{
    /**
     * Shot count for each panorama type; setPanoType copies the matching one into shotCount.
     */
    public static final int PANO_180_SHOTS = 5;
    public static final int PANO_330_SHOTS = 9;
    public static final int PANO_12_SHOTS = 12;
    public enum PanoState{
        PANO_PREPARE, // 准备START键
        PANO_START_TAKING,
        PANO_TAKING_PIC,
        PANO_END
    }

    private PanoState state = PanoState.PANO_PREPARE;
    private QualityLevel quality = QualityLevel.QUALITY_HIGH;
    private PanoramaType panoType = PanoramaType.PANO_180;
    /**
     * Starts at the 180 count to match the default panoType.
     */
    private int shotCount = PANO_180_SHOTS;
    private int progress = 0;
    private List<Bitmap> bitmaps = new LinkedList<>();
    private static PanoramaMode instance;
    public static PanoramaMode getInstance(){
        if (instance == null){
            synchronized (CaptureState.class){
                if (instance == null){
                    instance = new PanoramaMode();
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
        // Stops at the first list entry that is either 1920x1080 or 1280x720, so 1080p is chosen
        // only when it is listed before 720p.
        for (Camera.Size size : sizes) {
            if (size.width == 1920 && size.height == 1080){
                config.setResolution(1920,1080);
                break;
            }else{
                if (size.width == 1280 && size.height == 720) {
                    config.setResolution(1280, 720);
                    break;
                }
            }
        }
        // When neither size matched and the config still has no resolution, the last listed
        // picture size is used.
        if (config.getResolution() == null){
            config.setResolution(sizes.get(sizes.size()-1).width,sizes.get(sizes.size()-1).height);
        }

        List<VideoSize> videoSizes = CameraManager.getInstance().getSupportedPreviewSizes();
        // Uses the same first-match rule as above; if neither 1080p nor 720p is listed, the video
        // size is left as it was.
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

        if (CaptureState.getInstance().getMode() == CameraMode.MODE_PANO){
            CameraManager.getInstance().applySettings(config);
            EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_PARAMS);
        }
    }

    public int getShotCount() {
        return shotCount;
    }

    public int getProgress() {
        return progress;
    }

    public PanoState getState() {
        return state;
    }

    public QualityLevel getQuality() {
        return quality;
    }

    public PanoramaType getPanoType() {
        return panoType;
    }

    public int getQualityStringRes(){
        // QUALITY_HIGH and QUALITY_LOW have their own labels; every other level keeps this
        // default.
        int id = R.string.s24;
        switch (quality) {
            case QUALITY_HIGH:
                id = R.string.s23;
                break;
            case QUALITY_LOW:
                id = R.string.s25;
                break;
        }
        return id;
    }

    public int getPanoIconRes(){
        int res = R.mipmap.quanjing180;
        switch (panoType){
            case PANO_330:
                res = R.mipmap.quanjing330;
                break;
            case PANO_12:
                // PANO_12 uses the same icon as PANO_330.
                res = R.mipmap.quanjing330;
                break;
        }
        return res;
    }

    public List<Bitmap> getBitmaps(){
        return bitmaps;
    }

    /**
     * Clears only the bitmaps; resetAll also returns the state to PANO_PREPARE and the progress to
     * 0.
     */
    public void reset(){
        bitmaps.clear();
    }

    public void resetAll(){
        this.state = PanoState.PANO_PREPARE;
        this.progress = 0;
        reset();
    }

    public void addBitmap(Bitmap bitmap){
        bitmaps.add(bitmap);
    }

    public void setState(PanoState state){
        this.state = state;
    }

    public void setPanoType(PanoramaType panoType){
        this.panoType = panoType;
        // Keeps shotCount in step with the type; a type not listed here leaves the previous count
        // in place.
        switch (panoType){
            case PANO_180:shotCount = PANO_180_SHOTS;break;
            case PANO_330:shotCount = PANO_330_SHOTS;break;
            case PANO_12:shotCount = PANO_12_SHOTS;break;
        }
    }

    public void setQuality(QualityLevel quality){
        this.quality = quality;
    }

    public void setProgress(int p){this.progress = p;}
}
