/*
 * Declares both sides of the main screen. MainView holds only UI operations on plain values: icon
 * resource ids, visibility flags, countdown seconds, string resource ids and a device set.
 * Presenter holds the click, device choice, Bluetooth-enabled, lifecycle and tracker-event entry
 * points that MainActivity calls.
 */
package cc.dornelia.cloudterrace.ui.main;

import android.bluetooth.BluetoothDevice;

import cc.dornelia.cloudterracelibary.data.model.ActionType;

import java.util.HashSet;

/**
 * Contract between MainActivity, which implements MainView, and its presenter.
 */
public interface MainContract {
    interface MainView {
        void setFlashIcon(int iconRes);

        void showCountDown(int timeRemaining);

        void hideDelay();

        void setBleIconHighlighted(boolean highlighted);

        void setRecordTime(String time);

        void setTraceIconHighlighted(boolean highlighted);

        void setTraceButtonVisible(boolean visible);

        void setRecordTimeVisible(boolean visible);

        void setProgressVisible(boolean visible);

        void setFlashButtonVisible(boolean visible);

        /**
         * MainActivity hands this set to the device dialog; as a HashSet it holds each device
         * once, in no fixed order.
         */
        void showDevices(HashSet<BluetoothDevice> devices);

        void toggleDeviceDialog();

        void dismissDeviceDialog();

        void requestBluetoothEnable();

        void showToast(int resId);
    }

    interface Presenter {
        void init();

        void startDelayCountdown(int seconds);

        void onTraceClick();

        void onBleClick();

        void onFlashClick();

        void connectDevice(BluetoothDevice device);

        void onBluetoothEnabled();

        void start();

        void refreshFlashIcon();

        void onPause();

        void onTrackerEvent(ActionType event);
    }
}
