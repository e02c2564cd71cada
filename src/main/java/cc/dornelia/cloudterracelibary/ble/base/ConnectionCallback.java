package cc.dornelia.cloudterracelibary.ble.base;

import android.bluetooth.BluetoothDevice;

/**
 * Events of a BleConnection: the link (up once notifications are enabled), each notification,
 * the end of a scan and each device a scan finds.
 */
public interface ConnectionCallback {
    void onConnectionChanged(boolean state);

    void onDataReceived(byte[] data);

    void onScanTimeout();

    void onDeviceFound(BluetoothDevice device);
}
