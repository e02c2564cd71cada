/*
 * Groups the two listener kinds a client notifies: the link going up or down, and scan results or
 * a scan that ended without a connection.
 */
package cc.dornelia.cloudterracelibary.ble.client;

import android.bluetooth.BluetoothDevice;

public interface ClientCallback {
    public interface ConnectionListener extends ClientCallback {
        void onConnected();
        void onDisconnected();
    }

    public interface DeviceListener extends ClientCallback {
        void onFindTimeout();
        void onDeviceFound(BluetoothDevice device);
    }
}
