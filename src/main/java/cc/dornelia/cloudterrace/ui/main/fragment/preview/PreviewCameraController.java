package cc.dornelia.cloudterrace.ui.main.fragment.preview;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;

import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.RecordState;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;
import cc.dornelia.cloudterracelibary.filter.FilterFactory;
import cc.dornelia.cloudterracelibary.util.ExifUtils;
import cc.dornelia.cloudterracelibary.util.VideoRecorder;

/**
 * Holds no state; every call forwards to the CameraManager, VideoRecorder, CaptureState or
 * VideoMode singletons.
 */
public class PreviewCameraController {
    /**
     * Confine a value within a range
     *
     * @param val The value to clamp
     * @param min The minimum allowed value
     * @param max The maximum allowed value
     * @return The clamped value
     */
    private static int clamp(int val, int min, int max) {
        return val > max ? max : (val < min ? min : val);
    }

    /**
     * Converts a screen coordinate to a rectangle that can be used to set the focus area of the camera. A specific area of the camera can be focused by touching it onscreen.
     *
     * @param x The x coordinate of the touch point on the screen
     * @param y The y coordinate of the touch point on the screen
     * @param coefficient The amount to multiply the radius of the focus area
     * @param previewWidth The width of the preview
     * @param previewHeight The height of the preview
     * @return Rectangle that can be used to set the focus area of the camera.
     */
    private Rect focusRect(float x, float y, float coefficient, int previewWidth, int previewHeight) {
        // At coefficient 1 the area is 300 units wide within the -1000..1000 area space.
        final Integer areaSize = Float.valueOf(300 * coefficient).intValue();

        // Screen y sets left and x sets top, each scaled to -1000..1000. For 1080P with x=960,
        // y=540: left = 0-150 = -150, top = -150, giving (-150,-150,150,150). Left and top are
        // clamped so that right and bottom, left or top plus 300, stay within 1000 too.
        final int left = clamp(Float.valueOf((y / previewHeight * 2000 - 1000)).intValue() - areaSize / 2, -1000, 1000 - areaSize);
        final int top = clamp(Float.valueOf((x / previewWidth * 2000 - 1000)).intValue() - areaSize / 2, -1000, 1000 - areaSize);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Set exposure compensation
     *
     * @param exposure
     */
    public void setExposureCompensation(int exposure) {
        CameraManager.getInstance().setExposureCompensation(exposure);
    }

    /**
     * Set camera lens zoom
     *
     * @param zoom zoom ratio
     */
    public void setZoom(int zoom) {
        CameraManager.getInstance().setZoom(zoom);
    }

    /**
     * Get the distance between two points
     *
     * @param x1
     * @param x2
     * @param y1
     * @param y2
     * @return
     */
    public float distance(float x1, float x2, float y1, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Adjusts the rect for the current rotation
     *
     * @param rect
     * @param surfaceHeight
     * @param surfaceWidth
     * @return
     */
    public Rect adjustRect(Rect rect, int surfaceHeight, int surfaceWidth) {
        // The rect is rotated in place using the stored orientation, and the same object is
        // returned.
        ExifUtils.rotateRect(rect, surfaceHeight, surfaceWidth, CaptureState.getInstance().getDeviceRotation());
        return rect;
    }

    public void focusAt(float x, float y) {
        // Sizes other than 1080P and 720P leave both at 0, so the float division in focusRect
        // yields Infinity or NaN. These convert to int max, clamped to 1000, or to 0.
        int previewWidth = 0, previewHeight = 0;
        VideoSize size = CameraManager.getInstance().getPreviewSize();
        switch (size) {
            case SIZE_1080P:
                previewWidth = 1920;
                previewHeight = 1080;
                break;
            case SIZE_720P:
                previewWidth = 1280;
                previewHeight = 720;
                break;
        }
        Rect focusRect = focusRect(x, y, 1.0f, previewWidth, previewHeight);
        // The same rect sets both the focus area and the metering area.
        CameraManager.getInstance().setFocusArea(focusRect);
        CameraManager.getInstance().setMeteringArea(focusRect);
    }

    public VideoSize attachTexture(SurfaceTexture surfaceTexture) {
        CameraManager.getInstance().setSurfaceTexture(surfaceTexture);
        return CameraManager.getInstance().getPreviewSize();
    }

    public void startRecording(int mode, FilterFactory.FilterType filter) {
        VideoRecorder.getInstance().removeFilter(filter);
        VideoRecorder.getInstance().startRecording();
        VideoRecorder.getInstance().setFilterMode(mode);
        VideoMode.getInstance().setRecordState(RecordState.RECORDING);
    }

    public void onFrame(float[] matrix, long timestamp) {
        // The Normal filter is added on every frame, before the frame is passed on.
        VideoRecorder.getInstance().addFilter(FilterFactory.FilterType.Normal);
        VideoRecorder.getInstance().updateFrame(matrix, timestamp);
    }

    public void onResumeCamera() {

    }

    public void onPauseCamera() {

    }

    public int[] getExposureCompensationRange() {
        return CameraManager.getInstance().getExposureCompensationRange();
    }

    public int getMaxZoom() {
        return CameraManager.getInstance().getMaxZoom();
    }

    public boolean isTracking() {
        return CaptureState.getInstance().isTracking();
    }
}
