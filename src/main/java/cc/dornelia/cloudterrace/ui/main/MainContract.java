package cc.dornelia.cloudterrace.ui.main;

import android.bluetooth.BluetoothDevice;

import cc.dornelia.cloudterracelibary.data.model.ActionType;

import java.util.HashSet;

/**
 * Contract between MainActivity, which implements View2, and its presenter.
 */
public interface MainContract {
    interface View2 {
        /**
         * Takes a drawable resource id, which MainActivity sets directly as the flash button
         * image.
         */
        void setFlashIcon(int flashOn);

        void showCountDown(int timeRemaining);

        void hideDelay();

        void setBleIconHighlighted(boolean position);

        void setRecordTime(String time);

        void setTraceIconHighlighted(boolean position);

        void setTraceButtonVisible(boolean visible);

        void setRecordTimeVisible(boolean visible);

        void setProgressVisible(boolean visible);

        void setFlashButtonVisible(boolean visible);

        void showDevices(HashSet<BluetoothDevice> devices);

        void toggleDeviceDialog();

        void dismissDeviceDialog();

        void requestBluetoothEnable();

        /**
         * Takes a string resource id. MainActivity hides the text again after 3000 ms.
         */
        void showToast(int error);
    }

    interface Presenter {
        void init();

        void onOrientationChanged(int position);

        void onTraceClick();

        void onBleClick();

        void onFlashClick();

        void connectDevice(BluetoothDevice device);

        void onBluetoothEnabled();

        void start();

        void stop();

        void onPause();

        void onTrackerEvent(ActionType event);
    }
}
