/*
 * Connects the terrace view to a SettingModel that it creates with itself as the listener. View
 * actions become model calls, and values decoded by the model come back through onValueChanged and
 * are applied to the view on the Handler's thread. The model registers in the constructor and
 * stays registered until release.
 */
package cc.dornelia.cloudterrace.ui.terrace;

import android.os.Handler;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterracelibary.ble.message.CommandCodes;
import cc.dornelia.cloudterracelibary.data.model.ActionType;

public class SettingPresenter implements TerraceContract.Controller, SettingModel.ValueListener {
    TerraceContract.TerraceView view;
    SettingModel model;
    /**
     * Handler() binds to the Looper of the thread that constructs the presenter, so the presenter
     * must be built on a Looper thread, and all view updates run there.
     */
    Handler handler = new Handler();

    public SettingPresenter(TerraceContract.TerraceView view) {
        this.view = view;
        model = new SettingModel(this);
    }

    /**
     * Posts the value to the handler's thread before updating the view.
     * @param key command id that identifies the retrieved value.
     * @param obj object holding retrieved value.
     */
    @Override
    public void onValueChanged(final byte key, final Object obj) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each cast must match what the model sends for that key. BATTERY, SWITCHES and
                // the LEVEL_ ids carry a Byte, IP_ADDRESS and MAC_ADDRESS a String, and
                // SILENT_MODE and CALIBRATE a Boolean. Ids with no case are dropped.
                switch (key) {
                    case CommandCodes.BATTERY:
                        view.setPower((byte)obj);
                        break;
                    case CommandCodes.IP_ADDRESS:
                        view.setMessage((String) obj);
                        break;
                    case CommandCodes.SILENT_MODE:
                        view.setSilentMode((boolean) obj);
                        break;
                    case CommandCodes.SWITCHES:
                        view.updateSwitches((byte) obj);
                        break;
                    case CommandCodes.MAC_ADDRESS:
                        view.setStatus((String) obj);
                        break;
                    case CommandCodes.CALIBRATE:
                        view.onCalibrated((boolean) obj);
                        break;
                    // The boolean selects the second row of a pair: LEVEL_B and LEVEL_D pass true,
                    // matching the flags the model uses to query them.
                    case CommandCodes.LEVEL_A:
                        view.highlightFirstRow(false, (byte) obj);
                        break;
                    case CommandCodes.LEVEL_B:
                        view.highlightFirstRow(true, (byte) obj);
                        break;
                    case CommandCodes.LEVEL_C:
                        view.highlightSecondRow(false, (byte) obj);
                        break;
                    case CommandCodes.LEVEL_D:
                        view.highlightSecondRow(true, (byte) obj);
                        break;
                }
            }
        });
    }

    @Override
    public void setPanTilt(short pan, short tilt) {
        model.sendPanTilt(pan, tilt);
    }

    @Override
    public void setSwitch(int bit, int state) {
        // The int is narrowed to a byte, so only its low eight bits decide set or clear. For
        // example, 1 sets, 0 clears, 256 becomes 0 and clears, and 128 becomes -128 and clears.
        model.sendBit(bit, (byte) state);
    }

    public void onConnectionEvent(ActionType action) {
        if (action == ActionType.ACTION_CONNECT_ERROR) {
            view.clearStatus();
        }
    }

    @Override
    public void setFirstRowLevel(boolean rowB, byte level) {
        model.setFirstRowLevel(rowB, level);
    }

    @Override
    public void setSecondRowLevel(boolean rowD, byte level) {
        model.setSecondRowLevel(rowD, level);
    }

    @Override
    public void requestDeviceState() {
        CaptureState state = CaptureState.getInstance();

        // Queries go out only while CaptureState reports locked; otherwise the call does nothing.
        // All eight are sent back to back without waiting, and each answer arrives separately
        // through onValueChanged.
        if (state.isLocked()) {
            model.requestBattery();
            model.requestIpAddress();
            model.requestMacAddress();
            model.queryFirstRow(true);
            model.queryFirstRow(false);
            model.querySecondRow(false);
            model.querySecondRow(true);
            model.requestSwitches();
        }
    }

    @Override
    public void startPatrol() {
        model.startPatrol();
    }

    @Override
    public void startCalibration() {
        model.calibrate();
    }

    @Override
    public void release() {
        // After release no new values arrive, but runnables already posted to the handler still
        // run.
        model.unregister();
    }

    @Override
    public void enterSilentMode() {
        model.enterSilentMode();
    }

    @Override
    public void exitSilentMode() {
        model.exitSilentMode();
    }
}
