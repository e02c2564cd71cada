/*
 * Wraps the legacy android.hardware.Camera API behind a lazily created singleton that holds at
 * most one open camera. Callers first run loadCameraIds to map front and back facing to device
 * ids, then openCamera, which applies continuous focus and the white balance remembered for that
 * facing and then runs every registered OpenListener, and then setSurfaceTexture and startPreview.
 * Most setters follow one pattern: refreshParameters pulls a fresh Camera.Parameters into the
 * shared parameters field, one value is changed, and setParameters pushes it back, with failures
 * printed or ignored. mLock guards open, release, preview and the parameter read, but the
 * setParameters calls in the setters run outside it. Query methods keep only exact 16:9 sizes and
 * map them to VideoSize and VideoQuality values.
 */
package cc.dornelia.cloudterracelibary.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;
import cc.dornelia.cloudterracelibary.data.model.CameraConfig;
import cc.dornelia.cloudterracelibary.util.ExifUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CameraManager {


    public enum FlashMode {
        FLASH_AUTO,
        FLASH_ON,
        FLASH_OFF,
        FLASH_TORCH
    }

    public enum Facing {
        FRONT,
        BACK
    }
    private static final String TAG = "CameraControl";
    /**
     * Raw keys into the camera's string parameter map. getIso and setIso use "iso", and
     * getIsoValues parses the comma-separated list stored under "iso-values".
     */
    public static final String KEY_ISO = "iso";
    public static final String KEY_ISO_VALUES = "iso-values";


    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed instance
     * without taking the lock on every call.
     */
    private static volatile CameraManager instance;
    /**
     * Null until loadCameraIds runs, which makes openCamera return false. A facing with no camera
     * has no entry.
     */
    private Map<Facing, Integer> cameraIds;
    private Facing facing;
    private List<VideoSize> previewSizes;
    /**
     * Records the last VideoSize passed to setPreviewSize. It is not read back from the camera and
     * stays null until that call.
     */
    private VideoSize previewSize;
    private List<Camera.Size> pictureSizes;
    private List<VideoQuality> videoQualities;
    private List<String> whiteBalanceModes;
    private List<String> isoValues;
    private List<int[]> previewFpsRanges;

    private SurfaceTexture surfaceTexture;


    private Camera camera = null;
    /**
     * Shared cache that each refreshParameters call overwrites and release sets to null. getIso,
     * getZoom, getFocusMode, getWhiteBalance, getExposureCompensation and getPreviewFpsRange read
     * it without refreshing, so they rely on an earlier refresh made while a camera was open.
     */
    private Camera.Parameters parameters = null;
    /**
     * These three caches are updated only when parameters exist. With no camera, the getters
     * return the last values, which are 0 before any camera has been read.
     */
    private int maxZoom;
    private int minExposureCompensation;
    private int maxExposureCompensation;
    private final Object mLock = new Object();
    /**
     * Only ever set to true, by getPreviewFpsRanges, and never cleared when another camera is
     * opened.
     */
    private boolean highFpsSupported = false;
    /**
     * Run in registration order at the end of each successful openCamera, inside mLock. The list
     * itself is not synchronized.
     */
    private List<OpenListener> openListeners = new ArrayList<>();

    /**
     * One white balance is remembered per facing, so configureDefaults can restore the last value
     * the camera accepted each time that facing is opened.
     */
    public String frontWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
    public String backWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;


    /**
     * Lets callers reapply their own settings after every openCamera, because a newly opened
     * camera starts from driver defaults.
     */
    public interface OpenListener {
        void applyParams();
    }

    /**
     * The first null test avoids the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static CameraManager getInstance() {
        if (instance == null) {

            synchronized (CameraManager.class) {

                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called by openCamera right after Camera.open, while mLock is held. Any facing other than
     * BACK uses the front white balance value.
     */
    private void configureDefaults() {
        camera.setDisplayOrientation(0);

        enableContinuousFocus();
        if (facing == Facing.BACK)
            setWhiteBalance(backWhiteBalance);
        else setWhiteBalance(frontWhiteBalance);

    }

    /**
     * Passes an empty shutter callback, no raw-data callback, and pc as the JPEG callback.
     */
    public void takePicture(Camera.PictureCallback pc) {
        camera.takePicture(
                new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                    }
                },
                null,
                pc);
    }

    public void addOpenListener(OpenListener listener) {
        openListeners.add(listener);
    }

    /**
     * Failures of setParameters are ignored without logging, so the caller cannot tell whether the
     * mode took effect. getFlashMode reads back the value the camera actually holds.
     */
    public void setFlashMode(FlashMode flashMode) {
        refreshParameters();
        if (parameters != null) {
            switch (flashMode) {
                case FLASH_ON:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case FLASH_OFF:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                case FLASH_AUTO:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                case FLASH_TORCH:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    break;


            }
            if (parameters != null)
                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {

                }
        }
    }


    /**
     * The resolution array is read as [width, height]. Each part of the config is applied only
     * when it is non-null.
     */
    public void applySettings(CameraConfig cameraConfig) {
        if (cameraConfig.getResolution() != null) {
            setPictureSize(cameraConfig.getResolution()[0], cameraConfig.getResolution()[1]);
        }
        if (cameraConfig.getVideoSize() != null) {
            setPreviewSize(cameraConfig.getVideoSize());
        }


    }

    /**
     * SIZE_720P maps to 1280x720 and SIZE_1080P maps to 1920x1080. Any other constant leaves width
     * and height at 0 and passes 0x0 to the camera.
     */
    public void setPreviewSize(VideoSize videoSize) {
        refreshParameters();
        if (parameters != null) {
            int width = 0;
            int height = 0;
            switch (videoSize) {

                case SIZE_720P:
                    width = 1280;
                    height = 720;
                    break;
                case SIZE_1080P:
                    width = 1920;
                    height = 1080;
                    break;
            }

            // Recorded before setParameters, so getPreviewSize reports the requested size even
            // when the camera rejects it.
            previewSize = videoSize;

            parameters.setPreviewSize(width, height);
            try {
                camera.setParameters(parameters);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Any open camera is released first. Returns false while loadCameraIds has not run. Listeners
     * are called inside mLock on the calling thread. Any exception, including one thrown by a
     * listener, releases a camera already opened, returns false and leaves camera null.
     */
    public boolean openCamera(Facing facing) {
        // The old camera is released before mLock is taken, and release takes the lock itself.
        if (camera != null)
            release();
        synchronized (mLock) {
            try {
                if (cameraIds == null)
                    return false;
                this.facing = facing;
                // If this facing has no camera, cameraIds.get returns null. Unboxing it to int
                // throws a NullPointerException, which the catch below turns into a return of
                // false.
                camera = Camera.open(cameraIds.get(this.facing));

                configureDefaults();
                if (openListeners.size() > 0) {

                    for (OpenListener listener : openListeners) {
                        listener.applyParams();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                release();
                camera = null;
                return false;
            }
            return true;
        }
    }

    /**
     * The result depends only on facing: BACK gives OrientationUp, and any other facing gives
     * OrientationUpMirrored.
     */
    public ExifUtils.Orientation getImageOrientation(int deviceOrientation) {


        if (facing == Facing.BACK)
            return
                    ExifUtils.Orientation.OrientationUp;
        else return
                ExifUtils.Orientation.OrientationUpMirrored;
    }

    /**
     * Camera.Parameters.setRotation affects the rotation recorded for captured pictures, not the
     * preview display.
     */
    public void setRotation(int rotation) {
        refreshParameters();
        if (parameters != null) {

            parameters.setRotation(rotation);

            try {

                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the device reports at least one focus area. A non-null rect becomes a
     * single area of weight 1, autofocus is cancelled and focus mode switches to macro. A null
     * rect sends an empty list. Camera.Area expects coordinates in the -1000..1000 sensor space,
     * and rect is passed unchanged.
     */
    public void setFocusArea(Rect rect) {
        if (supportsFocusArea()) {
            refreshParameters();
            List<Camera.Area> focusAreas = new ArrayList<>();
            try{
            if (rect != null) {
                Camera.Area area = new Camera.Area(rect, 1);

                focusAreas.add(area);
                camera.cancelAutoFocus();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }
            parameters.setFocusAreas(focusAreas);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the list is stored only in the cached parameters and is not sent to the
            // camera.
            parameters.setFocusAreas(focusAreas);
        }

        // Starts one autofocus pass with no callback, even when setParameters threw.
        camera.autoFocus(null);
    }
    }

    public void removeOpenListener(OpenListener listener) {
        openListeners.remove(listener);
    }

    /**
     * Maps the camera's mode string back to the enum. A string outside the four handled modes
     * yields null, the same result as having no camera.
     */
    public FlashMode getFlashMode() {
        refreshParameters();
        if (parameters != null) {
            String mode = parameters.getFlashMode();
            FlashMode flashMode = null;
            switch (mode) {
                case Camera.Parameters.FLASH_MODE_ON:
                    flashMode = FlashMode.FLASH_ON;
                    break;
                case Camera.Parameters.FLASH_MODE_OFF:
                    flashMode = FlashMode.FLASH_OFF;
                    break;

                case Camera.Parameters.FLASH_MODE_AUTO:
                    flashMode = FlashMode.FLASH_AUTO;
                    break;
                case Camera.Parameters.FLASH_MODE_TORCH:
                    flashMode = FlashMode.FLASH_TORCH;
                    break;
            }
            return flashMode;
        }
        return null;

    }

    public void setExposureTime(float value) {
        refreshParameters();
        // Writes a raw, driver-specific key as the value's string form. For example, 0.5f is sent
        // as "0.5".
        parameters.set("cur-exposure-time", value + "");
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A null rect clears the metering areas so the driver falls back to its default. If
     * setParameters fails, the cached list is reset to null.
     */
    public void setMeteringArea(Rect rect) {
        refreshParameters();
        if (supportsMeteringArea()) {
            if (rect != null) {
                Camera.Area meteringArea = new Camera.Area(rect, 1);
                List<Camera.Area> meteringAreas = new ArrayList<>(1);
                meteringAreas.add(meteringArea);
                parameters.setMeteringAreas(meteringAreas);
            } else parameters.setMeteringAreas(null);
            try {

                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
                parameters.setMeteringAreas(null);
            }


        }
    }


    /**
     * Does nothing when there is no camera or the texture is unchanged. When switching textures,
     * the preview is stopped before the new texture is attached and is not restarted here, so
     * startPreview must follow. An IOException releases the camera.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            if (this.surfaceTexture != surfaceTexture) {
                if (this.surfaceTexture != null) {
                    camera.stopPreview();
                    this.surfaceTexture = null;
                }
                synchronized (mLock) {

                    try {
                        camera.setPreviewTexture(surfaceTexture);
                        this.surfaceTexture = surfaceTexture;
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (camera != null) {
                            release();
                            camera = null;
                        }
                    }

                }
            }
        }
    }

    /**
     * Copies the cached range into the caller's array, which the API requires to hold two ints
     * (min and max, in fps×1000), without refreshing first.
     */
    public void getPreviewFpsRange(int[] minMaxFps) {
        parameters.getPreviewFpsRange(minMaxFps);
    }


    public List<String> getSupportedWhiteBalance() {
        refreshParameters();
        if (parameters == null)
            return null;
        whiteBalanceModes = parameters.getSupportedWhiteBalance();
        return whiteBalanceModes;
    }

    /**
     * Keeps the first entry, drops later duplicates while keeping order, then removes "ISO_HJR"
     * and "ISO50". For example, "auto,ISO100,ISO100,ISO50" becomes [auto, ISO100]. A missing key
     * gives an empty list.
     */
    public List<String> getIsoValues() {
        refreshParameters();
        String list = parameters.get(KEY_ISO_VALUES);
        isoValues = new ArrayList<>();
        if (list != null) {
            String[] splits = list.split(",");
            isoValues.add(splits[0]);
            for (int i = 1; i < splits.length; i++) {
                if (isoValues.indexOf(splits[i]) == -1)
                    isoValues.add(splits[i]);
            }
            if (isoValues.contains("ISO_HJR"))
                isoValues.remove("ISO_HJR");
            if (isoValues.contains("ISO50"))
                isoValues.remove("ISO50");
        }
        return isoValues;
    }

    public String getIso() {
        return parameters.get(KEY_ISO);
    }

    /**
     * Ranges are in fps×1000, so a range such as [30000, 60000] reaches 60 fps and sets
     * highFpsSupported.
     */
    public List<int[]> getPreviewFpsRanges() {
        refreshParameters();
        previewFpsRanges = parameters.getSupportedPreviewFpsRange();
        for (int[] range :
                previewFpsRanges) {
            if (range[1] >= 60000 || range[0] >= 60000) {
                highFpsSupported = true;
            }
        }

        return previewFpsRanges;
    }

    public void enableContinuousFocus() {
        refreshParameters();
        if (parameters != null) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public List<Camera.Area> getFocusAreas() {
        refreshParameters();
        if (parameters != null) {
            return parameters.getFocusAreas();
        }
        return null;

    }

    public void noOp() {

    }


    public boolean supportsFocusArea() {
        refreshParameters();
        if (parameters != null) {
            return parameters.getMaxNumFocusAreas() > 0;
        }
        return false;
    }


    public List<Camera.Area> getCurrentFocusAreas() {
        refreshParameters();
        if (parameters != null) {
            return parameters.getFocusAreas();
        }
        return null;
    }


    public boolean supportsMeteringArea() {
        refreshParameters();
        if (parameters != null) {
            return parameters.getMaxNumMeteringAreas() > 0;
        }
        return false;
    }

    public void lockAutoExposure() {
        refreshParameters();
        if (parameters != null) {
            parameters.setAutoExposureLock(true);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no camera this returns the last known maximum, or 0 if no camera has been read.
     */
    public int getMaxZoom() {
        refreshParameters();
        if (parameters != null) {
            maxZoom = parameters.getMaxZoom();
        }
        return maxZoom;
    }

    /**
     * Each key is parsed separately. A missing key makes parseFloat(null) throw, and the pair
     * keeps whatever was parsed before the failure. If min parses but max is missing, the result
     * is {min, 0}. If neither key exists, the result is {0, 0}.
     */
    public float[] getExposureTimeRange() {
        refreshParameters();
        float low = 0;
        float high = 0;

        try {

            low = Float.parseFloat(parameters.get("min-exposure-time"));
            high = Float.parseFloat(parameters.get("max-exposure-time"));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return new float[]{low, high};
    }


    public int[] getExposureCompensationRange() {
        refreshParameters();
        if (parameters != null) {
            minExposureCompensation = parameters.getMinExposureCompensation();
            maxExposureCompensation = parameters.getMaxExposureCompensation();
        }
        return new int[]{minExposureCompensation, maxExposureCompensation};
    }

    public int getExposureCompensation() {
        return parameters.getExposureCompensation();
    }

    /**
     * Four separate refresh and setParameters round trips, in this order. A failure in one step
     * does not stop the later steps.
     */
    public void resetSettings() {
        setExposureCompensation(0);
        setZoom(0);
        setFlashMode(FlashMode.FLASH_OFF);
        enableContinuousFocus();
    }

    public void clearOpenListeners() {
        openListeners.clear();
    }


    public Camera getCamera() {
        return camera;
    }

    /**
     * Must run before openCamera, or openCamera returns false. If several cameras share a facing,
     * the first one keeps the map entry.
     */
    public void loadCameraIds() {

        Camera.CameraInfo info = new Camera.CameraInfo();

        int numberOfCameras = Camera.getNumberOfCameras();
        cameraIds = new HashMap<Facing, Integer>(numberOfCameras);
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    if (!cameraIds.containsKey(Facing.FRONT))
                        cameraIds.put(Facing.FRONT, i);
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    if (!cameraIds.containsKey(Facing.BACK))
                        cameraIds.put(Facing.BACK, i);
                    break;
            }
        }
    }

    public Map<Facing, Integer> getCameraIds() {
        return cameraIds;
    }

    public Facing getFacing() {
        return facing;
    }


    /**
     * With no camera, this returns whatever is cached, which is null after release. If
     * getParameters throws, the older cached value is kept.
     */
    public Camera.Parameters refreshParameters() {
        if (camera != null) {
            synchronized (mLock) {
                try {
                    parameters = camera.getParameters();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return parameters;
    }


    public List<Camera.Size> getSupportedPictureSizes() {
        refreshParameters();
        if (parameters == null)
            return null;

        // The list obtained from the camera is sorted in place with PictureSizeComparator before
        // filtering.
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();

        pictureSizes = new LinkedList<Camera.Size>();

        if (supportedSizes != null) {
            Collections.sort(supportedSizes, new PictureSizeComparator());
            for (Camera.Size size : supportedSizes) {
                // Cross-multiplication tests for exact 16:9 (or 9:16 portrait) with no rounding.
                // For 1920x1080, 1920*9 = 17280 = 1080*16, so the size is kept. For 1600x1200,
                // 14400 ≠ 19200, so it is dropped.
                if (size.width * 9 == size.height * 16) {
                    pictureSizes.add(size);
                } else if (size.width * 16 == size.height * 9) {
                    pictureSizes.add(size);
                }
            }
            // fall back to any reasonably large size when no 16:9 size exists
            if (pictureSizes.size() == 0)
                for (Camera.Size size : supportedSizes) {
                    // For example, with no 16:9 sizes, 1600x1200 is kept and 640x480 is dropped.
                    if (size.width >= 1000)
                        pictureSizes.add(size);
                }
        }

        return pictureSizes;
    }

    /**
     * Each exact 16:9 size adds one entry: width 1280 adds QUALITY_720_30, width 1920 adds
     * QUALITY_1080_30, and width ≥3840 adds QUALITY_4K. Both 3840x2160 and 4096x2304 add
     * QUALITY_4K, so duplicates can occur. The call to getPreviewFpsRanges is made for its effect
     * on highFpsSupported.
     */
    public List<VideoQuality> getSupportedVideoQualities() {
        refreshParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
        videoQualities = new LinkedList<VideoQuality>();
        getPreviewFpsRanges();
        // getSupportedVideoSizes returns null when the camera has no video sizes separate from its
        // preview sizes. In that case the preview-size fallback below decides the list.
        if (supportedVideoSizes != null) {
            Collections.sort(supportedVideoSizes, new PictureSizeComparator());
            for (Camera.Size size : supportedVideoSizes) {
                if (size.width * 9 == size.height * 16 && size.width == 1280) {
                    videoQualities.add(VideoQuality.QUALITY_720_30);

                }
                if (size.width * 9 == size.height * 16 && size.width == 1920) {
                    videoQualities.add(VideoQuality.QUALITY_1080_30);

                }
                if (size.width * 9 == size.height * 16 && size.width >= 3840) {
                    videoQualities.add(VideoQuality.QUALITY_4K);

                }
            }

        }

        if (videoQualities.size() == 0)
            for (VideoSize videoSize :
                    getSupportedPreviewSizes()) {
                if (videoSize == VideoSize.SIZE_720P)
                    videoQualities.add(VideoQuality.QUALITY_720_30);
                if (videoSize == VideoSize.SIZE_1080P)
                    videoQualities.add(VideoQuality.QUALITY_1080_30);
            }


        return videoQualities;
    }

    /**
     * Only exact 1280x720 and 1920x1080 preview sizes map to values, so every other supported size
     * is left out.
     */
    public List<VideoSize> getSupportedPreviewSizes() {
        refreshParameters();
        if (parameters == null)
            return null;
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        previewSizes = new LinkedList<VideoSize>();
        if (supportedSizes != null) {
            Collections.sort(supportedSizes, new PictureSizeComparator());
            for (Camera.Size size : supportedSizes) {
                if (size.width * 9 == size.height * 16 && size.width == 1280) {
                    previewSizes.add(VideoSize.SIZE_720P);

                }
                if (size.width * 9 == size.height * 16 && size.width == 1920) {
                    previewSizes.add(VideoSize.SIZE_1080P);

                }
            }

        }
        return previewSizes;
    }

    public VideoSize getPreviewSize() {
        return previewSize;
    }

    public String getFocusMode() {
        return parameters.getFocusMode();
    }

    public String getWhiteBalance() {
        return parameters.getWhiteBalance();
    }

    public int getZoom() {
        return parameters.getZoom();
    }

    /**
     * Buffers added here are the only ones filled once setPreviewCallback has installed a buffered
     * callback. Calls are ignored when no camera is open.
     */
    public void addCallbackBuffer(byte[] data) {
        if (camera != null) {
            synchronized (mLock) {
                camera.addCallbackBuffer(data);
            }
        }
    }


    /**
     * Also forces JPEG output whenever the picture size changes.
     */
    public void setPictureSize(int width, int height) {
        refreshParameters();
        if (parameters != null) {
            parameters.setPictureSize(width, height);
            parameters.setPictureFormat(ImageFormat.JPEG);

            try {

                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    public void setPreviewFpsRange(int min, int max) {
        refreshParameters();
        if (parameters != null) {
            // Reads parameters from the camera a second time. min and max are in fps×1000, for
            // example (30000, 30000) for a fixed 30 fps. A rejected range is ignored silently.
            parameters = camera.getParameters();
            parameters.setPreviewFpsRange(min, max);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Clears the cached parameters and texture before stopping. The finally block nulls camera
     * even if stopping or releasing throws, so the next openCamera starts fresh.
     */
    public void release() {

        if (camera != null) {
            synchronized (mLock) {
                try {
                    parameters = null;
                    surfaceTexture = null;
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    camera = null;
                }

            }
        }
    }

    public void setExposureCompensation(int value) {
        refreshParameters();
        parameters.setExposureCompensation(value);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a buffered preview callback, so frames arrive only in buffers supplied through
     * addCallbackBuffer.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {

        if (camera != null) {
            synchronized (mLock) {
                camera.setPreviewCallbackWithBuffer(previewCallback);
            }
        }

    }


    public void setWhiteBalance(String value) {

        refreshParameters();
        if (parameters != null) {
            parameters.setWhiteBalance(value);
            try {
                camera.setParameters(parameters);
                // The value is remembered for the current facing only after the camera accepts it,
                // so configureDefaults never restores a rejected value.
                if (facing == Facing.BACK)
                    backWhiteBalance = value;
                else frontWhiteBalance = value;
            } catch (Exception e) {

            }
        }
    }

    public void setZoom(int value) {
        refreshParameters();
        parameters.setZoom(value);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void startPreview() {

        if (camera != null) {
            synchronized (mLock) {
                // on failure, reopen the camera with the same facing
                try {
                    // Java monitors are reentrant, so the release and openCamera calls in the
                    // catch can take mLock again. After a reopen, no texture is attached and the
                    // preview is not running.
                    camera.startPreview();
                } catch (Exception e) {
                    release();
                    openCamera(facing);
                }
            }
        }
    }

    public void stopPreview() {
        if (camera != null) {
            synchronized (mLock) {

                camera.stopPreview();
            }
        }
    }


    /**
     * The value is written under the raw "iso" key. Callers are expected to take it from
     * getIsoValues, because the driver may reject other strings, and such failures are only
     * printed.
     */
    public void setIso(String isoValue) {
        refreshParameters();
        if (parameters != null) {
            parameters.set(KEY_ISO, isoValue);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }




}
