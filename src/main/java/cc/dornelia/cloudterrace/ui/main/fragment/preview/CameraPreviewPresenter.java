/*
 * Presenter that links the preview view, a camera controller and the BLE message client. Raw touch
 * events go through gestureHelper, which calls back into this class. While tracking is on, a
 * one-finger drag draws a target box. Otherwise it changes brightness or reports a swipe, and a
 * two-finger pinch zooms. A finished box is stored in rect, and the next preview frame uses it to
 * start the tracker. After that, frames are copied and run through the tracker on a single-thread
 * executor, and each result is posted to the view and sent to the device as a target or stop
 * message. The camera callback thread, the executor and the handler thread share rect, idle,
 * frameBusy and pendingFrame, and openPreview must register the frame buffer and callback before
 * any frames arrive.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.preview;

import Tracker.Tracker;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;

import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.widget.TrackView.TrackStatus;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.CommandCodes;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener.ReplyStatus;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;
import cc.dornelia.cloudterracelibary.filter.FilterFactory;
import cc.dornelia.cloudterracelibary.util.ExifUtils;
import cc.dornelia.cloudterracelibary.util.TouchGestureDetector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects touch gestures, camera preview frames and device messages. While tracking, frames go
 * to the tracker and target positions are sent over BLE.
 */
public class CameraPreviewPresenter
        implements PreviewContract.PreviewPresenter, ReplyListener, TouchGestureDetector.TouchListener {

    public static final String TAG = "CameraPreviewPresent";
    private PreviewContract.PreviewView view;
    /**
     * When set, the next two-finger move clears the drawn track box before the zoom checks run.
     */
    private boolean resetPending = false;
    private boolean gestureHandled = false; // 是否处理过单指滑动的手势命令

    private PreviewCameraController cameraController; // 预览相关处理
    private TouchGestureDetector gestureHelper;
    private Tracker targetTracker; // 跟踪相关处理
    /**
     * User-drawn box after convertToRect; non-null only until the next tracked preview frame uses
     * it to start the tracker or it is cleared by resetTracking.
     */
    private Rect rect;
    /**
     * Fixed corner of the box being drawn: set by onSlipStart, read by onSlip and onSlipEnd.
     */
    Point anchorPoint;
    /**
     * True while no target is being followed; it turns false after the tracker starts and true
     * again in resetTracking. Posted view updates and outgoing messages check it, so results that
     * arrive after a reset are dropped.
     */
    boolean idle = true;
    boolean paused = false;
    private byte[] frameBuffer; // 从摄像头获取一帧的缓冲区
    private byte[] pendingFrame; // 存放下一帧要跟踪的内容
    /**
     * Set on the camera callback thread and cleared on the executor thread, hence volatile; while
     * it is true, incoming frames are skipped rather than queued.
     */
    private volatile boolean frameBusy = false; // pendingFrame是否在被使用

    /**
     * Single-threaded so tracker calls run one at a time, never concurrently on the shared
     * tracker.
     */
    private ExecutorService trackExecutor = null; // 用于从当前帧更新跟踪位置的线程池
    private ExecutorService callbackExecutor = null;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * presenter; tracking results reach the view through it.
     */
    private Handler handler = new Handler();

    public CameraPreviewPresenter(PreviewContract.PreviewView view) {
        this.view = view;
        cameraController = new PreviewCameraController();
        gestureHelper = new TouchGestureDetector();
        targetTracker = new Tracker();
        rect = null;
        trackExecutor = Executors.newSingleThreadExecutor();
        callbackExecutor = Executors.newSingleThreadExecutor();
        // Registering here is what routes the detector's slip, click and double-slip callbacks to
        // this presenter.
        gestureHelper.setTouchListener(this);
    }

    private Rect convertToRect(int[] bounds) { // 输入顺序为左、右、上、下
        // Rect takes left, top, right, bottom, so the indices are reordered: {100, 500, 200, 700}
        // becomes Rect(100, 200, 500, 700), which adjustRect then scales using the view's track
        // width and height.
        Rect rect = new Rect(bounds[0], bounds[2], bounds[1], bounds[3]);
        rect = cameraController.adjustRect(rect, view.getTrackWidth(), view.getTrackHeight());
        return rect;
    }
    @Override
    public void setExposureCompensation(int index) {
        cameraController.setExposureCompensation(index);
    }

    @Override
    public void setZoom(int zoom) {
        cameraController.setZoom(zoom);
    }

    @Override
    public void startRecording(int mode, FilterFactory.FilterType type) {
        cameraController.startRecording(mode, type);
    }

    @Override
    public void onSlipStart(Point point) {
        // The anchor is the start corner for a drawn tracking box. A new touch while tracking
        // discards the previous box.
        anchorPoint = point;
        if (CaptureState.getInstance().isTracking()) {
            resetTracking();
        }
    }

    @Override
    public void onSlip(Point prevPoint, Point currentPoint) {
        // Order of precedence: tracking draws the box, a visible focus indicator turns drags into
        // brightness changes, and otherwise the first move of a drag may become a swipe.
        if (CaptureState.getInstance().isTracking()) {
            // Same left, right, top, bottom order that convertToRect expects; the anchor is not
            // sorted against the current point, so the box can be dragged from any corner.
            int[] position = new int[]{anchorPoint.x, currentPoint.x, anchorPoint.y, currentPoint.y};
            view.updateTrack(TrackStatus.DRAWING, position);
        } else if (view.isFocusVisible()) { // 调节亮度
            // Only near-vertical moves count (horizontal drift under 50 px). A rise of more than
            // 10 px brightens; any other move, including a tiny one, darkens. Prev y 400 to
            // current y 385 gives 15 > 10, so brighter.
            if (CaptureState.getInstance().getScreenOrientation() == 0) {
                if (Math.abs(prevPoint.x - currentPoint.x) < 50) {
                    if (prevPoint.y - currentPoint.y > 10) {
                        view.adjustBrightness(true);
                    } else {
                        view.adjustBrightness(false);
                    }
                }
            } else {
                if (Math.abs(prevPoint.y - currentPoint.y) < 50) { // 横向在widthPixel为高
                    // In the other orientation the axes swap: a leftward move of more than 10 px
                    // darkens, anything else brightens.
                    if (prevPoint.x - currentPoint.x > 10) {
                        view.adjustBrightness(false);
                    } else {
                        view.adjustBrightness(true);
                    }

                }
            }
        } else if (!gestureHandled) {
            // For rotations 0 and 90 a downward move of more than 20 px reports true; 180 and 270
            // invert the direction. Other rotations fall through the switch and leave
            // gestureHandled unset.
            switch (CaptureState.getInstance().getDeviceRotation()) {
                case 0:
                case 90:
                    if (Math.abs(prevPoint.x - currentPoint.x) < 50) {
                        if (currentPoint.y - prevPoint.y > 20) {
                            view.notifySwipe(true);
                        } else if (prevPoint.y - currentPoint.y > 20) {
                            view.notifySwipe(false);
                        }
                    }
                    // Set even when no swipe was recognised, so only the first move event of a
                    // drag is judged until onSlipEnd clears the flag.
                    gestureHandled = true;
                    break;

                case 180:
                case 270: // 画面旋转180度
                    if (Math.abs(prevPoint.x - currentPoint.x) < 50) {
                        if (prevPoint.y - currentPoint.y > 20) {
                            view.notifySwipe(true);
                        } else if (currentPoint.y - prevPoint.y > 20) {
                            view.notifySwipe(false);
                        }
                    }
                    gestureHandled = true;
                    break;
            }
        }
    }

    @Override
    public void onDoubleSlip(Point prevFirstPoint, Point currentFirstPoint, Point prevSecondPoint, Point currentSecondPoint) {
        if (resetPending) {
            resetPending = false;
            view.updateTrack(TrackStatus.NONE, new int[]{0, 0, 0, 0});
        }

        // Returns only when both fingers move vertically with the same non-zero sign, treating it
        // as a two-finger drag. Zoom applies only when the fingers move in opposite x directions;
        // any other motion does nothing.
        if ((currentFirstPoint.y - prevFirstPoint.y < 0 && currentSecondPoint.y - prevSecondPoint.y < 0)
                || (currentFirstPoint.y - prevFirstPoint.y > 0 && currentSecondPoint.y - prevSecondPoint.y > 0)) {
            return;
        } else if ((currentFirstPoint.x - prevFirstPoint.x < 0 && currentSecondPoint.x - prevSecondPoint.x > 0)) {
            // 变焦
            if (currentFirstPoint.x < currentSecondPoint.x) {
                // First finger moving left and second moving right: if the first is still left of
                // the second they are spreading, so zoom in by 4; otherwise they are closing, so
                // zoom out.
                view.adjustZoom(4);
            } else {
                view.adjustZoom(-4);
            }
        } else if ((currentFirstPoint.x - prevFirstPoint.x > 0 && currentSecondPoint.x - prevSecondPoint.x < 0)) {
            // Mirror case with the first finger moving right: a first finger still left of the
            // second means the fingers are closing, so zoom out by 4.
            if (currentFirstPoint.x < currentSecondPoint.x) {
                view.adjustZoom(-4);
            } else {
                view.adjustZoom(4);
            }
        }
    }

    @Override
    public void onSlipEnd(Point point) {
        if (CaptureState.getInstance().isTracking()) {
            // The box is kept only if it spans at least 240 px in both directions. Anchor (100,
            // 100) ending at (400, 300) gives dx 300 but dy 200 < 240, so tracking is reset.
            if (Math.abs(anchorPoint.x - point.x) < 240 || Math.abs(anchorPoint.y - point.y) < 240) {
                resetTracking();
            } else {
                view.updateTrack(TrackStatus.DRAWING, new int[]{anchorPoint.x, point.x, anchorPoint.y, point.y});
                // The position read back from the view is converted and stored; the next tracked
                // preview frame starts the tracker with it.
                rect = convertToRect(view.getTrackPosition());
            }
        }

        // Clearing this lets the next single-finger swipe trigger notifySwipe again.
        if (gestureHandled) {
            gestureHandled = false;
        }
    }

    /**
     * Sent from the executor thread for every successfully tracked frame, at low priority and with
     * no reply expected. Facing is encoded as 1 for the front camera and 0 otherwise.
     */
    public void sendTargetMessage(Rect targetRect) {
        Message message = new Message();
        int facing = CameraManager.getInstance().getFacing() == CameraManager.Facing.FRONT ? 1 : 0;
        if (CaptureState.getInstance().getDeviceRotation() == 90 || CaptureState.getInstance().getDeviceRotation() == 0) {
            // For device rotations 0 and 90 the x centre is mirrored. With a track width of 1080
            // and a centre x of 300, the value sent is 780.
            message.setTargetPoint(view.getTrackWidth(), view.getTrackHeight(), view.getTrackWidth() - targetRect.centerX(), targetRect.centerY(), 1, (byte) facing);
        } else {
            message.setTargetPoint(view.getTrackWidth(), view.getTrackHeight(), targetRect.centerX(), targetRect.centerY(), 1, (byte) facing);
        }
        message.setPriority(BleMessageBase.Priority.PRIORITY_LOW);
        message.setReplyExpected(false);
        MessageClient.getInstance().send(message);
    }

    @Override
    public void onTouchDown() { }

    @Override
    public void onSecondPointerDown() { }

    @Override
    public void handleTouch(MotionEvent event) {
        // The detector interprets the event and calls the TouchListener methods on this presenter.
        gestureHelper.onTouchEvent(event);
    }

    @Override
    public void onTouchUp(float startX, float startY, float endX, float endY) { }

    @Override
    public void onResult(ReplyStatus status, BleMessageBase message) {
        // Handled only while registered in onResumeCamera. For a ZOOM reply, first content byte 1
        // steps zoom up and 2 steps it down; other commands and values are ignored.
        Message reply = (Message) message;
        switch (reply.getCommandId()) {
            case CommandCodes.ZOOM: {
                switch (reply.getContent()[0]) {
                    case 1:
                        view.adjustZoom(1);
                        break;
                    case 2:
                        view.adjustZoom(-1);
                        break;
                }
            } break;
        }
    }

    @Override
    public void onClick(float x, float y) {
        // The controller focuses at the tap, and the view draws its indicator at the same point,
        // truncated to int.
        cameraController.focusAt(x, y);
        view.showFocusAt((int) x, (int) y);
    }

    @Override
    public void onFrame(float[] transformMatrix, long timestamp) {
        cameraController.onFrame(transformMatrix, timestamp);
    }

    @Override
    public int[] openPreview(SurfaceTexture surface) {
        int[] size;

        // Returns {width, height} for the size attachTexture reports, after registering the frame
        // buffer and, through refreshCameraState, the preview callback.
        VideoSize sz = cameraController.attachTexture(surface);
        switch (sz) {
            case SIZE_1080P:
                // width*height*3/2 holds one 4:2:0 frame with full-size luma and two quarter-size
                // chroma planes; here 1920*1080*3/2 = 3,110,400 bytes.
                frameBuffer = new byte[1920*1080*3/2];
                CameraManager.getInstance().addCallbackBuffer(frameBuffer);
                refreshCameraState();
                size = new int[] {1920, 1080}; break;
            case SIZE_720P:
            default:
                frameBuffer = new byte[1920*1080*3/2];
                CameraManager.getInstance().addCallbackBuffer(frameBuffer);
                refreshCameraState();
                size = new int[] {1280, 720}; break;
        }
        return size;
    }

    @Override
    public void onEvent(ActionType event) {
        switch (event) {
            // Start and end of recording only re-apply the callback setup; the error, mode and
            // camera-index cases also drop tracking and refresh the zoom and brightness limits.
            case ACTION_RECORD_VIDEO_START:
            case ACTION_RECORD_VIDEO_END:
                refreshCameraState(); break;

            case ACTION_RECORD_VIDEO_END_ERROR:
                view.resetSurface();
                resetTracking();
                refreshZoomMax();
                refreshBrightnessMax();
                refreshCameraState(); // 继续执行
                break;

            case ACTION_CHANGE_CAMERA_MODE:
                resetTracking();
                refreshZoomMax();  // 重新绑定预览显示框
                refreshBrightnessMax();
                refreshCameraState();
                break;

            case ACTION_CHANGE_CAMERA_PARAMS: // to 不同预览分辨率
                // Resizes frameBuffer to match the new preview size, e.g. 1280*720*3/2 = 1,382,400
                // bytes for 720p.
                switch (CameraManager.getInstance().getPreviewSize()) {
                    case SIZE_1080P:
                        frameBuffer = new byte[1920*1080*3/2]; break;
                    case SIZE_720P:
                    default:
                        frameBuffer = new byte[1280*720*3/2]; break;
                }
                break;

            case ACTION_CHANGE_CAMERA_INDEX: // to 不同摄像头
                view.resetSurface();
                resetTracking();
                refreshZoomMax();  // 重新绑定预览显示框
                refreshBrightnessMax();
                refreshCameraState();
                break;
            case ACTION_CHANGE_ZOOM_DOWN:
                view.adjustZoom(-1);
                break;
            case ACTION_CHANGE_ZOOM_UP:
                view.adjustZoom(1);
                break;
            case ACTION_GRID_MODE_CHANGE:
                view.setGridStyle(CaptureState.getInstance().getGridType());
                break;

            case ACTION_TRACKER_OFF: // to 关闭跟踪
            case ACTION_CONNECT_ERROR: // to 发生连接错误
                resetTracking();
                break;
        }
    }

    // 接收到图像处理控件的预览帧
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] previewFrame, Camera camera) {
            System.out.println("on preview callback");
            // The buffer is queued back before any tracking work, so the camera keeps a buffer to
            // fill; submitFrame copies the data for the executor.
            camera.addCallbackBuffer(previewFrame); // 给摄像头缓冲区
            boolean recording = CaptureState.getInstance().isTracking();
            if (recording) {
                // A pending box while idle starts the tracker on this frame: failure resets,
                // success marks tracking active. rect is cleared either way, so each drawn box is
                // used once.
                if (rect != null && idle) {
                    if (!trackFrame(rect, previewFrame))
                        resetTracking();
                    else
                        idle = false;
                    rect = null; // 处理过就不再保留
                } else if (!idle) { // 跟踪中
                    submitFrame(previewFrame);
                }
            }
        }
    };

    @Override
    public void onResumeCamera() {
        // Registering only while resumed means onResult receives replies only between resume and
        // pause.
        MessageClient.getInstance().addMessageListener(this);
    }

    @Override
    public void onPauseCamera() {
        MessageClient.getInstance().removeMessageListener(this);
    }

    @Override
    public void refreshZoomMax() {
        view.setZoomMax(cameraController.getMaxZoom());
    }

    @Override
    public int refreshBrightnessMax() {
        // For a range of -3 to 3 the brightness limit is 6.
        int[] range = cameraController.getExposureCompensationRange();
        // The brightness limit and the return value are both the span of the exposure
        // compensation range.
        view.setBrightnessMax(Math.abs(range[0]) + Math.abs(range[1]));
        return Math.abs(range[0]) + Math.abs(range[1]);
    }

    @Override
    public void refreshCameraState() {
        // Panorama and motion-timelapse modes remove the callback, so no frames are tracked there;
        // every other mode sets the callback and re-queues the current frameBuffer.
        if (CaptureState.getInstance().getMode() != CameraMode.MODE_PANO && CaptureState.getInstance().getMode() != CameraMode.MODE_MOTION_TIMELAPSE) {
            CameraManager.getInstance().setPreviewCallback(previewCallback);
            CameraManager.getInstance().addCallbackBuffer(frameBuffer);
        } else {
            CameraManager.getInstance().setPreviewCallback(null);
        }
    }

    /**
     * Frame dimensions come from the preview size; any size other than 1080p or 720p leaves status
     * 0 and returns false. The box is passed as left, top, width, height, so Rect(100, 200, 500,
     * 700) gives 100, 200, 400, 500.
     */
    private boolean trackFrame(Rect trackRect, byte[] data) {
        int trackerStatus = 0;
        switch (CameraManager.getInstance().getPreviewSize()) {
            case SIZE_1080P:
                trackerStatus = targetTracker.initialize(data, 1920, 1080,
                        trackRect.left, trackRect.top, trackRect.width(), trackRect.height(), false);
                break;
            case SIZE_720P:
                trackerStatus = targetTracker.initialize(data, 1280, 720,
                        trackRect.left, trackRect.top, trackRect.width(), trackRect.height(), false);
                break;
        }

        // 2和3表示初始化成功
        return trackerStatus == 2 || trackerStatus == 3;
    }

    /**
     * Target point 0, 0 with flag 0 instead of 1, sent at high priority with no reply, marks the
     * end of tracking for the device.
     */
    public void sendStopCommand() {
        Message message = new Message();
        int facing = CameraManager.getInstance().getFacing() == CameraManager.Facing.FRONT ? 1 : 0;
        message.setTargetPoint(view.getTrackWidth(), view.getTrackHeight(), 0, 0, 0, (byte) facing);
        message.setPriority(BleMessageBase.Priority.PRIORITY_HIGH);
        message.setReplyExpected(false);
        MessageClient.getInstance().send(message);
    }

    private void resetTracking() {
        // Clearing frameBusy as well lets the next tracking session submit frames at once, and
        // idle=true makes results still in flight be ignored.
        rect = null;
        idle = true;
        frameBusy = false;
        view.updateTrack(TrackStatus.NONE, new int[]{0, 0, 0, 0});
    }

    // 将当前要处理的屏幕锁住直到targetTracker处理完，再返回处理下一帧
    private synchronized void submitFrame(byte[] data) {
        // synchronized together with frameBusy keeps at most one frame in flight, so frames
        // arriving while the tracker works are dropped. The clone is needed because the camera
        // reuses the buffer as soon as it is re-queued.
        if (!frameBusy) {
            frameBusy = true;
            pendingFrame = data.clone();
            trackExecutor.execute(trackingTask);
        }
    }

    private Runnable trackingTask = new Runnable() {
        @Override
        public void run() {
            // -19 is a nice value near the top of the -20 to 19 range, so the tracking thread
            // competes strongly for the CPU.
            android.os.Process.setThreadPriority(-19);
            int width = 0, height = 0;
            if (pendingFrame != null) {
                // Any other preview size leaves width and height at 0.
                switch (CameraManager.getInstance().getPreviewSize()) {
                    case SIZE_1080P:
                        width = 1920; height = 1080;
                        break;
                    case SIZE_720P:
                        width = 1280; height = 720;
                        break;
                }

                if (pendingFrame != null) {
                    // 处理得到跟踪的Rect
                    int[] res = targetTracker.track(pendingFrame, width, height);
                    // res holds x, y, width, height and a status; {100, 200, 50, 80, 2} becomes
                    // RectF(100, 200, 150, 280) before being rotated.
                    RectF trackRect = new RectF(res[0], res[1], res[0]+res[2], res[1]+res[3]);
                    // The rect is turned from camera frame coordinates into track view coordinates
                    // for the current device rotation.
                    ExifUtils.rotateRect(trackRect, view.getTrackWidth(), view.getTrackHeight(), CaptureState.getInstance().getDeviceRotation());
                    int status = res[4];

                    // Freed before the result is delivered, so the camera callback can submit the
                    // next frame while this one is posted and sent.
                    pendingFrame = null;
                    frameBusy = false;
                    final Rect actualRect = new Rect((int) trackRect.left, (int) trackRect.top, (int) trackRect.right, (int) trackRect.bottom);

                    // 处理结果status，2和3为成功
                    if (status == 2 || status == 3) { // 成功找到目标
                        // idle is checked again inside the posted task because a reset can happen
                        // between posting and running.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!idle) {
                                    view.updateTrack(TrackStatus.TRACK_SUCCESS, new int[]{actualRect.left, actualRect.right, actualRect.top, actualRect.bottom});
                                }
                            }
                        });
                        if (!idle)
                            sendTargetMessage(actualRect); // 开始对准被跟踪物体
                    } else {
                        // A lost target shows as failed and sends the stop command, but idle stays
                        // false, so later frames keep being submitted and tracking can resume.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!idle) {
                                    view.updateTrack(TrackStatus.TRACK_FAIL, null);
                                }
                            }
                        });
                        if (!idle)
                            sendStopCommand(); // 结束跟踪
                    }
                } else {
                    // A frame that is gone by this check is treated like a failed track.
                    frameBusy = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!idle) {
                                view.updateTrack(TrackStatus.TRACK_FAIL, null);
                            }
                        }
                    });
                    if (!idle)
                        sendStopCommand(); // 结束跟踪
                }
            }
        }
    };

    private void restartTrackExecutor() {
        // shutdown lets an already queued task finish while later tasks go to the new
        // single-thread executor.
        trackExecutor.shutdown();
        trackExecutor = Executors.newSingleThreadExecutor();
    }
}
