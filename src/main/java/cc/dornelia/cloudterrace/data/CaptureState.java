/*
 * Process-wide holder of runtime capture state: the current camera mode, grid type, tracking,
 * paused and locked flags, device rotation, screen orientation and screen size. A single instance
 * is created lazily by getInstance. It is read and written through plain getters and setters, with
 * no validation or change notification. The string constants are keys named after each capture
 * kind.
 */
package cc.dornelia.cloudterrace.data;

import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.GridType;

/**
 * 运行时状态
 */
public class CaptureState {
    private static CaptureState instance;
    /**
     * Key strings, one per capture kind; nothing in this class reads them.
     */
    public static final String PANO_PIC_KEY = "pano_pic";
    public static final String CAMERA_PIC_KEY = "camera_pic";
    public static final String CAMERA_VIDEO_KEY = "camera_video";
    public static final String TIME_LAPSE_KEY = "time_lapse";
    public static final String MOTION_TIME_LAPSE_KEY = "motion_time_lapse";
    private boolean tracking = false;
    private boolean paused = false;
    private boolean locked = false;
    /**
     * Stored as given; no range is enforced on rotation or orientation.
     */
    private int deviceRotation = 0;
    private int screenOrientation = 0;
    /**
     * Both stay null until setMode and setGridType are called, so getMode and getGridType can
     * return null.
     */
    private CameraMode mode;
    private GridType gridType;
    /**
     * The screen size fields are public yet also have setters; both paths write the same field.
     */
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * Creates the instance on first use, with a second null check under the lock so that
     * concurrent first calls build only one object. The mode singletons lock this same class
     * object.
     */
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

    public void setDeviceRotation(int deviceRotation){
        this.deviceRotation = deviceRotation;
    }

    public void setMode(CameraMode mode){
        this.mode = mode;
    }

    public void setGridType(GridType type){
        this.gridType = type;
    }

    public void setTracking(boolean tracking){
        this.tracking = tracking;
    }

    public void setScreenOrientation(int orientation){this.screenOrientation = orientation;}

    public void setPaused(boolean paused){
        this.paused = paused;
    }

    public void setLocked(boolean locked){
        this.locked = locked;
    }

    public void setScreenHeight(int screenHeight){
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth){
        this.screenWidth = screenWidth;
    }

    public boolean isTracking(){
        return  tracking;
    }

    public boolean isPaused(){
        return  paused;
    }

    public boolean isLocked(){
        return  locked;
    }

    public int getDeviceRotation(){
        return deviceRotation;
    }

    public int getScreenOrientation(){
        return screenOrientation;
    }

    public int getScreenHeight(){
        return screenHeight;
    }

    public int getScreenWidth(){
        return screenWidth;
    }

    public CameraMode getMode(){
        return mode;
    }

    public GridType getGridType(){
        return gridType;
    }

}
