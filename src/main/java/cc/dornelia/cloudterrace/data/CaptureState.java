package cc.dornelia.cloudterrace.data;

import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.GridType;

/**
 * 运行时状态
 */
public class CaptureState {
    /**
     * Shared runtime capture flags and counters for the whole app, held in a single lazily created
     * instance.
     */
    private static CaptureState instance;
    /**
     * Keys naming each capture kind: panorama, photo, video, timelapse and motion timelapse.
     */
    public static final String PANO_PIC_KEY = "pano_pic";
    public static final String CAMERA_PIC_KEY = "camera_pic";
    public static final String CAMERA_VIDEO_KEY = "camera_video";
    public static final String TIME_LAPSE_KEY = "time_lapse";
    public static final String MOTION_TIME_LAPSE_KEY = "motion_time_lapse";
    private boolean recording = false;
    private boolean paused = false;
    private boolean locked = false;
    private int lastState = 0;
    private int screenOrientation = 0;
    private CameraMode mode;
    private GridType cameraType;
    /**
     * Counters are public yet also have setters; both paths write the same field.
     */
    public int photoCount = 0; // 拍照数量
    public int videoCount = 0;
    public static CaptureState getInstance(){
        if (instance == null){
            synchronized (CaptureState.class){
                if (instance == null){
                    instance = new CaptureState();
                }
            }
        }
        return instance;
    }

    public void setLastState(int lastState){
        this.lastState = lastState;
    }

    public void setMode(CameraMode mode){
        this.mode = mode;
    }

    public void setCameraType(GridType type){
        this.cameraType = type;
    }

    public void setRecording(boolean recording){
        this.recording = recording;
    }

    public void setScreenOrientation(int orientation){this.screenOrientation = orientation;}

    public void setPaused(boolean paused){
        this.paused = paused;
    }

    public void setLocked(boolean locked){
        this.locked = locked;
    }

    public void setPhotoCount(int photoCount){
        this.photoCount = photoCount;
    }

    public void setVideoCount(int videoCount){
        this.videoCount = videoCount;
    }

    public boolean isRecording(){
        return  recording;
    }

    public boolean isPaused(){
        return  paused;
    }

    public boolean isLocked(){
        return  locked;
    }

    public int getLastState(){
        return lastState;
    }

    public int getScreenOrientation(){
        return screenOrientation;
    }

    public int getPhotoCount(){
        return photoCount;
    }

    public int getVideoCount(){
        return videoCount;
    }

    public CameraMode getMode(){
        return mode;
    }

    public GridType getCameraType(){
        return cameraType;
    }

}
