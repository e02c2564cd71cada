/*
 * Turns taps on the mode menu bar, wheel mode choices and posted ActionType events into capture
 * actions carried out by a CaptureController, and also serves as that controller's listener.
 * Before picture, panorama, gallery or camera-switch actions start, it checks the shared
 * ActionLockManager stack. Most actions push a lock there while they are busy, and the wheel is
 * disabled until that stack is empty again. Recording toggles read and set record state on the
 * VideoMode, TimelapseMode and MotionTimelapseData singletons, and CaptureState gates panorama and
 * timelapse starts. resume and pause must pair up, because they register and unregister the
 * controller's listener.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.PanoramaMode;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.ui.main.fragment.mode.lock.ModeActionLock;
import cc.dornelia.cloudterrace.ui.main.fragment.mode.widget.ModeMenuAverageView;
import cc.dornelia.cloudterrace.ui.main.lock.LockType;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.RecordState;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;

import org.greenrobot.eventbus.EventBus;

public class ModePresenter implements ModeContract.Presenter, CaptureController.Listener {
    private ModeContract.ModeView view;

    /**
     * Holds the current capture mode and carries out the camera, recording and device-message
     * calls; it is built once with this presenter as its listener.
     */
    private CaptureController helper;

    public ModePresenter(ModeContract.ModeView view) {
        this.view = view;
        helper = new CaptureController(this);
    }

    @Override
    public void selectMenuItem(ModeMenuAverageView.Action menuItem) {
        switch (menuItem) {
            case ACTION_TAKE_PICTURE:
                // The shutter item has no fixed meaning: it replays switchMode with whatever mode
                // the wheel last set, so the same tap shoots, starts a recording or stops one.
                switchMode(helper.getCaptureMode());
                break;

            case ACTION_TO_GALLERY:
                // Gallery opens only when the lock stack is empty, and GALLERY_LOCK is pushed
                // before opening so picture and panorama shutter taps are refused until that lock
                // is released.
                if (ActionLockManager.getInstance().getTopLock() == null) {
                    ActionLockManager.getInstance().pushLock(LockType.GALLERY_LOCK);
                    view.openGallery();
                }
                break;
            case ACTION_SWITCH_CAMERA:
                if (ActionLockManager.getInstance().getTopLock() == null) {
                    helper.switchCamera();
                    EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_INDEX);
                }
                break;
        }
    }

    public boolean isActionLocked() {
        return ActionLockManager.getInstance().hasLock();
    }

    @Override
    public void handleEvent(ActionType actionType) {
        switch (actionType) {
            case ACTION_TAKE_PIC_NOW:
                // The picture is taken only here; takePicture posts ACTION_TAKE_PIC_NOW rather
                // than calling the helper, so an immediate shot and a finished countdown both
                // arrive by this route.
                helper.takePicture();
                break;
            case ACTION_TIMELAPSE_END:
                // Same order as the stop branch of toggleTimeLapse: the stop message goes out
                // first, then the local recording stops.
                helper.sendStopMessage();
                helper.stopTimeLapseRecording();
                break;
            // Ending a motion timelapse also blocks the wheel, like an added lock, until its lock goes.
            case ACTION_MOTION_TIMELAPSE_END:
                helper.stopMotionTimeLapseRecording();
                // falls through
            case ACTION_ADD_ACTION_LOCK:
                view.setWheelEnabled(false);
                break;
            case ACTION_REMOVE_ACTION_LOCK:
                // The wheel is enabled only once the last lock has gone, not on every removal.
                if (!ActionLockManager.getInstance().hasLock()) {
                    view.setWheelEnabled(true);
                }
                break;
            case ACTION_RECORD_VIDEO_START:
            case ACTION_RECORD_VIDEO_END:
            case ACTION_RECORD_VIDEO_END_ERROR:
                // Start, end and error of a video recording all re-highlight the current mode, so
                // the view matches the new record state.
                view.highlightMode(helper.getCaptureMode());
                break;
        }
    }

    @Override
    public void switchMode(CameraMode cameraMode) {
        // The top lock is read once here, but only picture and panorama check it; video and both
        // timelapse toggles run even while a lock is held, so a recording in progress can still be
        // stopped.
        ModeActionLock actionLock = (ModeActionLock) ActionLockManager.getInstance().getTopLock();
        switch (cameraMode) {
            case MODE_PANO:
                if (actionLock == null) {
                    shootPanorama();
                }
                break;
            case MODE_PICTURE:
                if (actionLock == null) {
                    takePicture();
                }
                break;
            case MODE_VIDEO:
                toggleVideo();
                break;
            case MODE_TIMELAPSE:
                toggleTimeLapse();
                break;
            case MODE_MOTION_TIMELAPSE:
                toggleMotionTimeLapse();
                break;
        }

    }

    @Override
    public void onStopRequested() {
        // A stop request from the controller moves the wheel on by one rather than calling a stop
        // method here.
        view.scrollToNext();
    }

    @Override
    public void onPauseRequested() {
        // A pause request acts like a shutter tap in the current mode; for example, in MODE_VIDEO
        // while RECORDING it stops the video.
        switchMode(helper.getCaptureMode());
    }

    @Override
    public void onResumeRequested() {
        // A resume request acts like a camera-switch tap, including its check for an empty lock
        // stack.
        selectMenuItem(ModeMenuAverageView.Action.ACTION_SWITCH_CAMERA);
    }

    @Override
    public void shootPanorama() {
        // Panorama needs the back camera, a device rotation other than 0 or 180, and a locked
        // CaptureState; the lock is pushed before the start event is posted.
        if (CameraManager.getInstance().getFacing() == CameraManager.Facing.FRONT) {
            view.showMessage(R.string.take_pano_error);
        } else if (CaptureState.getInstance().getDeviceRotation() != 0 && CaptureState.getInstance().getDeviceRotation() != 180) {
            if (!CaptureState.getInstance().isLocked()) {
                view.showMessage(R.string.notice);
            } else {
                // The lock goes on before the state and event so that a second shutter tap during
                // the panorama finds a lock and is ignored.
                ActionLockManager.getInstance().pushLock(ModeActionLock.PANO_TAKING_LOCK);
                PanoramaMode.getInstance().setState(PanoramaMode.PanoState.PANO_START_TAKING);
                EventBus.getDefault().post(ActionType.ACTION_TAKE_PANO_PIC_START);
                helper.sendPanoMode();
            }
        } else {
            view.showMessage(R.string.take_pano_error_on_portrait);
        }
    }

    @Override
    public void takePicture() {
        // A positive photo delay starts the countdown under a lock; zero fires the picture at once
        // with no lock.
        if (helper.getDelaySeconds() > 0) {
            // The countdown lock blocks further shutter taps until it is released elsewhere.
            ActionLockManager.getInstance().pushLock(ModeActionLock.TAKE_PIC_DELAY_TIME_LOCK);
            EventBus.getDefault().post(ActionType.ACTION_TAKE_PIC_DELAY_START);
        } else {
            // 拍照延时为0
            EventBus.getDefault().post(ActionType.ACTION_TAKE_PIC_NOW);
        }
    }

    @Override
    public void toggleVideo() {
        // RECORD_ON is set before recording starts, so a tap while the state is neither RECORD_OFF
        // nor RECORDING does nothing.
        if (VideoMode.getInstance().getRecordState() == RecordState.RECORD_OFF) {
            VideoMode.getInstance().setRecordState(RecordState.RECORD_ON);
            helper.startVideoRecording();
        } else if (VideoMode.getInstance().getRecordState() == RecordState.RECORDING) {
            helper.stopVideoRecording();
            // VIDEO_TAKING_LOCK is released here but never pushed in this class.
            ActionLockManager.getInstance().releaseLock(ModeActionLock.VIDEO_TAKING_LOCK);
        }
    }

    @Override
    public void toggleTimeLapse() {
        if (TimelapseMode.getInstance().getRecordState() == RecordState.RECORD_OFF) {
            // A timelapse starts only while CaptureState is locked; otherwise only the notice is
            // shown and the state stays RECORD_OFF.
            if (!CaptureState.getInstance().isLocked()) {
                view.showMessage(R.string.notice);
            } else {
                TimelapseMode.getInstance().setRecordState(RecordState.RECORD_ON);
                helper.requestTimeLapseStart();
            }
        } else if (TimelapseMode.getInstance().getRecordState() == RecordState.RECORDING) {
            helper.sendStopMessage();
            helper.stopTimeLapseRecording();
        }
    }

    @Override
    public void toggleMotionTimeLapse() {
        if (MotionTimelapseData.getInstance().getRecordState() == RecordState.RECORD_OFF) {
            // A motion timelapse needs at least two snapshots; with zero or one, only the
            // move_less message is shown.
            if (MotionTimelapseData.getInstance().getSnapshots().size() < 2) {
                view.showMessage(R.string.move_less);
            } else {
                MotionTimelapseData.getInstance().setRecordState(RecordState.RECORD_ON);
                helper.requestMotionTimeLapseStart();
            }
        } else if (MotionTimelapseData.getInstance().getRecordState() == RecordState.RECORDING) {
            // Stopping by tap sends an abort rather than the stop message, then clears all motion
            // data through reset, so the snapshots must be taken again.
            helper.sendAbortMessage();
            helper.stopMotionTimeLapseRecording();
            MotionTimelapseData.getInstance().reset();
        }
    }

    @Override
    public void onMessageResult(Message message, ReplyListener.ReplyStatus replyStatus) {

    }

    @Override
    public void resume() {
        helper.registerListener();
    }

    @Override
    public void pause() {
        helper.unregisterListener();
    }

    @Override
    public void setCurrentMode(CameraMode cameraMode) {
        // Unlike initMode, this also posts ACTION_CHANGE_CAMERA_MODE, so listeners learn of a
        // user-made change but not of the initial setting.
        helper.setCaptureMode(cameraMode);
        EventBus.getDefault().post(ActionType.ACTION_CHANGE_CAMERA_MODE);
    }

    @Override
    public void initMode(CameraMode cameraMode) {
        helper.setCaptureMode(cameraMode);
    }
}
