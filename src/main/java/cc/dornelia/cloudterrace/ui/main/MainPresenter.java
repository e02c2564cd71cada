/*
 * Connects the main camera screen to the Bluetooth gimbal model and the shared MessageClient, and
 * updates the view through a Handler whenever callbacks or timer ticks arrive. init must run to
 * register for connection callbacks, and start builds the capture-mode singletons before it opens
 * the camera. ActionType events handed to onTrackerEvent drive a per-mode on-screen clock
 * (recordTimer with the shared time counter) and a photo-delay countdown (delayTimer with
 * countdown). The locked flag on the model is set on connect and cleared on disconnect, and it
 * decides what the Bluetooth and tracking buttons do. Scanned devices collect in a set that is
 * shown in the device dialog.
 */
package cc.dornelia.cloudterrace.ui.main;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;
import cc.dornelia.cloudterrace.data.PanoramaMode;
import cc.dornelia.cloudterrace.data.PictureMode;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterracelibary.ble.client.ClientCallback;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.CommandCodes;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.util.MediaUtil;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter implements MainContract.Presenter, BleTrackerModel.Listener, ClientCallback.ConnectionListener {

    private static final String TAG = "MainPresent";
    private MainContract.MainView view;

    private BleTrackerModel cameraModel;
    /**
     * Each timer is replaced by a fresh Timer when its clock starts. stopTimer cancels and nulls
     * recordTimer, and delayTimer cancels itself when its countdown ends.
     */
    Timer recordTimer, delayTimer;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the presenter. Timer
     * tasks run on the Timer's own thread, so view updates and the changes to time and countdown
     * are posted here.
     */
    private Handler handler = new Handler();

    /**
     * The model is created per presenter and reports back to this presenter through setListener.
     */
    public MainPresenter(MainContract.MainView view) {
        this.view = view;
        cameraModel = new BleTrackerModel();
        cameraModel.setListener(this);
    }

    /**
     * Picks the clock behaviour from the current capture mode. Video counts up from time, while
     * time-lapse and motion time-lapse count down from their configured interval. For any other
     * mode a Timer is created but no task is scheduled. The first value is shown at once, before
     * the first tick is posted.
     */
    private void startTimer() {
        recordTimer = new Timer();
        switch (CaptureState.getInstance().getMode()){
            case MODE_VIDEO:
                view.setRecordTimeVisible(true);
                // time is not reset here, so video starts from what stopTimer or the field
                // initializer left, which is 0. The ticks then show 0, 1, 2 and so on.
                view.setRecordTime(MediaUtil.formatDuration(time));
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setRecordTime(MediaUtil.formatDuration(time));
                                time++;
                            }
                        });
                    }
                };
                // With a delay of 0 and a period of 1000 ms the first tick runs at once, so the
                // starting value is shown a second time before it first changes.
                recordTimer.schedule(task, 0, 1000);
                break;
            case MODE_TIMELAPSE:
                // The time-lapse interval becomes the starting value of the countdown.
                time = TimelapseMode.getInstance().getInterval();
                view.setRecordTimeVisible(true);
                view.setRecordTime(MediaUtil.formatDuration(time));
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // The end action is posted on the tick that displays 0, and the
                                // timer keeps ticking until stopTimer cancels it. Example: an
                                // interval of 3 shows 3, 3, 2, 1, 0 and posts ACTION_TIMELAPSE_END
                                // together with the 0.
                                if(time==0){
                                    EventBus.getDefault().post(ActionType.ACTION_TIMELAPSE_END);
                                }
                                view.setRecordTime(MediaUtil.formatDuration(time));
                                time--;
                            }
                        });
                    }
                };
                recordTimer.schedule(task, 0, 1000);
                break;
            case MODE_MOTION_TIMELAPSE:
                // Motion time-lapse counts down from the total interval and posts its own end
                // action when the count shows 0, as in the time-lapse case.
                time = MotionTimelapseData.getInstance().getTotalInterval();
                view.setRecordTimeVisible(true);
                view.setRecordTime(MediaUtil.formatDuration(time));
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(time==0){
                                    EventBus.getDefault().post(ActionType.ACTION_MOTION_TIMELAPSE_END);
                                }
                                view.setRecordTime(MediaUtil.formatDuration(time));
                                time--;
                            }
                        });
                    }
                };
                recordTimer.schedule(task, 0, 1000);
                break;
        }

    }

    /**
     * Resetting time to 0 here is what makes the next video clock start at zero. The null check
     * lets this run when no clock was started. Ticks already posted to the handler before the
     * cancel can still run.
     */
    private void stopTimer() {
        time = 0;
        view.setRecordTimeVisible(false);
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        recordTimer = null;
    }

    /**
     * Shared by every record-clock task and by stopTimer. After startTimer, every change to it
     * happens inside runnables on the handler.
     */
    public int time = 0;

    /**
     * Remaining delay value. It is read on the Timer thread and decremented on the handler thread.
     */
    private int countdown = 0;

    /**
     * Cancels any running delay countdown first, so only one runs. Each tick on the Timer thread
     * does one of two things: it posts a display-and-decrement runnable, or, once countdown has
     * reached -1, it stops the timer, hides the delay view and posts ACTION_TAKE_PIC_NOW. Example:
     * 3 seconds shows 3, 2, 1, 0. The -1 is only seen on the next tick, so the picture action
     * follows about a second after 0 is shown.
     */
    @Override
    public void startDelayCountdown(int seconds) {
        countdown = seconds;
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        delayTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (countdown == -1) {
                    delayTimer.cancel();
                    delayTimer = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideDelay();
                        }
                    });
                    // Posted straight from the Timer thread, not through the handler.
                    EventBus.getDefault().post(ActionType.ACTION_TAKE_PIC_NOW);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showCountDown(countdown);
                            countdown--;
                        }
                    });

                }
            }
        };
        delayTimer.schedule(task, 0, 1000);
    }

    @Override
    public void onUpdate() {

    }

    /**
     * Marks the model locked, which onTraceClick and onBluetoothEnabled read. While locked, the
     * tracker can be toggled and the Bluetooth button disconnects.
     */
    @Override
    public void onConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setProgressVisible(false);
                view.setBleIconHighlighted(true);
            }
        });
        cameraModel.setLocked(true);
    }

    /**
     * Posts ACTION_CONNECT_ERROR on every disconnect, clears the model status and resets all three
     * view indicators. It also unlocks the model, so the next Bluetooth press connects again.
     */
    @Override
    public void onDisconnected() {
        EventBus.getDefault().post(ActionType.ACTION_CONNECT_ERROR);

        cameraModel.clearStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.setProgressVisible(false);
                view.setBleIconHighlighted(false);
                view.setTraceIconHighlighted(false);
            }
        });
        cameraModel.setLocked(false);
    }

    @Override
    public void onMessage(Message message) {
        // Command id 1 turns tracking off: the trace icon is cleared, the tracker-off action is
        // posted and the tracking flag is reset.
        if (message.getCommandId() == CommandCodes.TRACKER) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setTraceIconHighlighted(false);
                }
            });
            EventBus.getDefault().post(ActionType.ACTION_TRACKER_OFF);
            CaptureState.getInstance().setTracking(false);
        }
    }

    /**
     * Registers on the shared MessageClient. Without this, the connection callbacks in this class
     * are not delivered.
     */
    @Override
    public void init() {
        cameraModel.resetGrid();

        MessageClient.getInstance().addConnectionListener(this);
    }

    @Override
    public void onTraceClick() {
        // The tracker needs API level 21 (Lollipop) or higher. Older devices get an error toast
        // and nothing else changes.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.showToast(R.string.track_error);
            return;
        }
        // The tracker is toggled only while the gimbal is locked; otherwise a notice toast is
        // shown.
        if (cameraModel.isLocked()) {
            view.setTraceIconHighlighted(cameraModel.toggleTracker());
        } else {
            view.showToast(R.string.notice);
        }
    }

    @Override
    public void onBluetoothEnabled() {
        // When the gimbal is locked the press disconnects. Otherwise it connects and reopens the
        // device dialog.
        if (cameraModel.isLocked()) {
            cameraModel.disconnectBle();
        } else {
            cameraModel.connectBle();
            // Empties the set, so the dialog lists only devices reported after this connect
            // request.
            foundDevices.removeAll(foundDevices);
            view.toggleDeviceDialog();
        }
    }

    /**
     * With Bluetooth off, the view is asked to request enabling and nothing else happens here.
     * With it on, the connect or disconnect path runs directly.
     */
    @Override
    public void onBleClick() {
        if (!cameraModel.isBluetoothEnabled()) {
            view.requestBluetoothEnable();
        } else {
            onBluetoothEnabled();
        }
    }

    @Override
    public void start() {
        // Each capture mode works out its camera config when the camera opens, so all five
        // exist before it does.
        PanoramaMode.getInstance();
        PictureMode.getInstance();
        VideoMode.getInstance();
        TimelapseMode.getInstance();
        MotionTimelapseData.getInstance();
        cameraModel.openCamera();
    }

    /**
     * FLASH_OFF, FLASH_TORCH and FLASH_AUTO each map to an icon. Any other mode leaves the icon as
     * it is.
     */
    @Override
    public void refreshFlashIcon() {
        CameraManager.FlashMode mode = cameraModel.getFlashMode();
        switch (mode) {
            case FLASH_OFF:
                this.view.setFlashIcon(R.mipmap.flashlampoff);
                break;
            case FLASH_TORCH:
                this.view.setFlashIcon(R.mipmap.flashlampon);
                break;
            case FLASH_AUTO:
                this.view.setFlashIcon(R.mipmap.flashlampauto);
                break;
        }
    }

    /**
     * Applies the same icon mapping as refreshFlashIcon to the mode that toggleFlash returns after
     * switching.
     */
    @Override
    public void onFlashClick() {
        CameraManager.FlashMode mode = cameraModel.toggleFlash();
        switch (mode) {
            case FLASH_OFF:
                this.view.setFlashIcon(R.mipmap.flashlampoff);
                break;
            case FLASH_TORCH:
                this.view.setFlashIcon(R.mipmap.flashlampon);
                break;
            case FLASH_AUTO:
                this.view.setFlashIcon(R.mipmap.flashlampauto);
                break;
        }
    }

    /**
     * The toggle happens only while CaptureState reports tracking, so a call when tracking is off
     * changes nothing. onTrackerEvent also reaches this method for camera-mode changes and
     * ACTION_CLOSE_TRACK.
     */
    @Override
    public void onPause() {
        if (CaptureState.getInstance().isTracking()) {
            // While tracking, the tracker is toggled and the icon follows the state that
            // toggleTracker returns.
            view.setTraceIconHighlighted(cameraModel.toggleTracker());
        }
    }

    /**
     * Being a set, a device reported several times appears once. The same set instance is passed
     * to the view on every find.
     */
    private HashSet<BluetoothDevice> foundDevices = new HashSet<>();

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        foundDevices.add(device);
        view.showDevices(foundDevices);
    }

    /**
     * The progress indicator shown here is hidden again by onConnected or onDisconnected.
     */
    @Override
    public void connectDevice(BluetoothDevice device) {
        view.dismissDeviceDialog();
        view.setProgressVisible(true);
        MessageClient.getInstance().connectDevice(device);
    }

    /**
     * Dispatches ActionType events. Events without a case are ignored.
     */
    @Override
    public void onTrackerEvent(ActionType event) {
        switch (event) {
            case ACTION_TAKE_PIC_DELAY_START:
                // The photo delay in seconds becomes the countdown start.
                startDelayCountdown(cameraModel.getDelaySeconds());
                break;
            // A camera switch always turns the flash off, hides the flash button for the front
            // camera and shows it otherwise, toggles the tracker if tracking is active, and
            // refreshes the flash icon.
            case ACTION_CHANGE_CAMERA_INDEX:
                cameraModel.turnOffFlash();
                if (cameraModel.getCameraFacing() == CameraManager.Facing.FRONT) {
                    view.setFlashButtonVisible(false);
                } else {
                    view.setFlashButtonVisible(true);
                }
                if (CaptureState.getInstance().isTracking()) {
                    view.setTraceIconHighlighted(cameraModel.toggleTracker());
                }
                refreshFlashIcon();
                break;
            case ACTION_CHANGE_CAMERA_MODE:
                // Panorama and motion time-lapse hide the trace button, and every other mode shows
                // it. onPause then runs as well.
                if (CaptureState.getInstance().getMode() == CameraMode.MODE_PANO || CaptureState.getInstance().getMode() == CameraMode.MODE_MOTION_TIMELAPSE) {
                    view.setTraceButtonVisible(false);
                } else {
                    view.setTraceButtonVisible(true);
                }
                refreshFlashIcon();
                // falls through to ACTION_CLOSE_TRACK
            case ACTION_CLOSE_TRACK:
                this.onPause();
                break;
            // The record start and end events drive the clock for whichever capture mode is
            // current, not just video.
            case ACTION_RECORD_VIDEO_START:
                startTimer();
                break;
            case ACTION_RECORD_VIDEO_END:
                stopTimer();
                break;
            // The progress indicator covers panorama composition between the start and end events.
            case ACTION_COMPOSE_PANO_PIC_START:
                view.setProgressVisible(true);
                break;
            case ACTION_COMPOSE_PANO_PIC_END:
                view.setProgressVisible(false);
                break;
        }
    }

}
