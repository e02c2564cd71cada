/*
 * Gives the main screen one object over the app-wide singletons: CaptureState for the tracking,
 * lock and grid flags, MessageClient for the Bluetooth scan and tracker commands, CameraManager
 * for the camera and flash, and PictureMode for the delay. The only state it holds itself is the
 * listener. The listener receives each device the scan finds, and it also receives the command
 * that was sent whenever a tracking reply's status is not MSG_REPLY. Both connectBle and
 * toggleTracker lead to listener calls, so setListener has to run before either. Switching
 * tracking off also posts ACTION_TRACKER_OFF on the EventBus, and MainActivity passes that event
 * to presenter.onTrackerEvent.
 */
package cc.dornelia.cloudterrace.ui.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;

import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.PictureMode;
import cc.dornelia.cloudterracelibary.ble.client.ClientCallback;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.GridType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BleTrackerModel implements ClientCallback.DeviceListener {

    /**
     * The one receiver for found devices and unanswered commands, set through setListener.
     */
    public Listener listener;

    /**
     * Switches the tracker on or off.
     *
     * @return true if the tracker was switched on
     */
    public boolean toggleTracker() {
        // Returns true only on the switch-on path. The tracking flag changes at once and does not
        // wait for a reply.
        boolean switchedOn = false;
        // The stored flag picks the branch. When tracking, the model sends stop, posts the off
        // event and then clears the flag. Otherwise it sets the flag first and then sends start.
        if (CaptureState.getInstance().isTracking()) {
            Message message = new Message();
            message.stopTracking();
            // Any status other than MSG_REPLY hands the listener the command captured from the
            // enclosing scope, not the msg argument.
            message.setReplyListener(new ReplyListener() {
                @Override
                public void onResult(ReplyStatus replyStatus, BleMessageBase msg) {
                    if (replyStatus != ReplyStatus.MSG_REPLY) {
                        listener.onMessage(message);
                    }
                }
            });
            MessageClient.getInstance().send(message);
            // MainActivity's ActionType subscriber forwards this to presenter.onTrackerEvent; the
            // switch-on branch posts no matching event.
            EventBus.getDefault().post(ActionType.ACTION_TRACKER_OFF);
            CaptureState.getInstance().setTracking(false);
        } else {
            CaptureState.getInstance().setTracking(true);
            Message message = new Message();
            message.startTracking();
            switchedOn = true;
            message.setReplyListener(new ReplyListener() {
                @Override
                public void onResult(ReplyStatus replyStatus, BleMessageBase msg) {
                    if (replyStatus != ReplyStatus.MSG_REPLY) {
                        listener.onMessage(message);
                    }
                }
            });
            MessageClient.getInstance().send(message);

        }

        return switchedOn;
    }

    public boolean isLocked() {
        return CaptureState.getInstance().isLocked();
    }

    public boolean isBluetoothEnabled() {

        // getDefaultAdapter returns null on hardware without Bluetooth, and that case is reported
        // as not enabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        } else {
            return bluetoothAdapter.isEnabled();
        }
    }

    public void connectBle() {
        try {
            // The model registers before the scan starts, so devices found at once still reach
            // onDeviceFound and then the listener.
            MessageClient.getInstance().addDeviceListener(this);
            MessageClient.getInstance().startScan(30);
        }catch (NullPointerException e){
            if ("BleAdapter Can't Use".equals(e.getMessage())) {

            }
        }
    }

    @Override
    public void onFindTimeout() {

    }

    public void disconnectBle() {
        MessageClient.getInstance().disconnect();
    }

    public void releaseCamera() {
        CameraManager.getInstance().release();
        // The ids are reloaded right after release, so the id map reflects the cameras as they are
        // now.
        CameraManager.getInstance().loadCameraIds();
    }

    public boolean openCamera() {
        // The ids are reloaded on every call, so an empty map means no camera can be opened now,
        // and the method returns false.
        CameraManager.getInstance().loadCameraIds();
        if (CameraManager.getInstance().getCameraIds().size() <= 0) {
            return false;
        } else {
            // When both cameras exist, the back one wins; the front one is used only when no back
            // camera is listed.
            if (CameraManager.getInstance().getCameraIds().containsKey(CameraManager.Facing.BACK)) {
                CameraManager.getInstance().openCamera(CameraManager.Facing.BACK);
            } else if (CameraManager.getInstance().getCameraIds().containsKey(CameraManager.Facing.FRONT)) {
                CameraManager.getInstance().openCamera(CameraManager.Facing.FRONT);
            }
            // Every open starts with the flash off, whatever mode was set before.
            turnOffFlash();
            return true;
        }
    }

    public void setPreviewSize() {
        // Uses the first entry of the supported list; an empty list leaves the size untouched.
        List<Camera.Size> sizes = CameraManager.getInstance().getSupportedPictureSizes();
        if (sizes.size() > 0) {
            CameraManager.getInstance().setPictureSize(sizes.get(0).width, sizes.get(0).height);
        }
    }

    public CameraManager.FlashMode toggleFlash() {
        CameraManager.FlashMode flashMode;
        // Steps on from the camera's current mode. From FLASH_OFF, picture and pano modes get
        // FLASH_ON and every other camera mode gets the torch. FLASH_TORCH and FLASH_ON both go to
        // FLASH_AUTO. Any other value, FLASH_AUTO included, goes to FLASH_OFF.
        switch (CameraManager.getInstance().getFlashMode()) {
            case FLASH_OFF:

                if ((CaptureState.getInstance().getMode() == CameraMode.MODE_PICTURE) ||
                        (CaptureState.getInstance().getMode() == CameraMode.MODE_PANO)) {
                    CameraManager.getInstance().setFlashMode(CameraManager.FlashMode.FLASH_ON);
                } else {

                    CameraManager.getInstance().setFlashMode(CameraManager.FlashMode.FLASH_TORCH);
                }
                flashMode = CameraManager.FlashMode.FLASH_TORCH;

                break;
            case FLASH_TORCH:
            case FLASH_ON:
                flashMode = CameraManager.FlashMode.FLASH_AUTO;
                CameraManager.getInstance().setFlashMode(CameraManager.FlashMode.FLASH_AUTO);
                break;
            default:
                flashMode = CameraManager.FlashMode.FLASH_OFF;
                CameraManager.getInstance().setFlashMode(CameraManager.FlashMode.FLASH_OFF);
                break;
        }
        return flashMode;
    }

    public void turnOffFlash() {
        CameraManager.getInstance().setFlashMode(CameraManager.FlashMode.FLASH_OFF);
    }

    public CameraManager.Facing getCameraFacing() {
        return CameraManager.getInstance().getFacing();
    }

    public CameraManager.FlashMode getFlashMode() {
        return CameraManager.getInstance().getFlashMode();
    }

    /**
     * The delay comes from PictureMode, not from CaptureState like the other flags.
     */
    public int getDelaySeconds() {
        return PictureMode.getInstance().getDelaySeconds();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // Every device that is found is passed on.
        listener.onDeviceFound(device);
    }

    /**
     * Nothing in this class calls onUpdate; onMessage and onDeviceFound are fed by the reply
     * listeners and the scan.
     */
    public interface Listener {
        void onUpdate();

        void onMessage(Message msg);

        void onDeviceFound(BluetoothDevice device);
    }

    public void resetGrid() {
        CaptureState.getInstance().setGridType(GridType.GRID_NONE);
    }

    public void setLocked(boolean locked) {
        CaptureState.getInstance().setLocked(locked);
    }

    /**
     * Only the tracking flag is reset here. Lock and grid stay as they are, and no stop command is
     * sent to the tracker.
     */
    public void clearStatus() {
        CaptureState.getInstance().setTracking(false);
    }
}
