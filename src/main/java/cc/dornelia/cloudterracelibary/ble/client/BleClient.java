/*
 * Defines the client contract the library uses for a BLE link: add and remove connection, device
 * and reply listeners, scan for a given number of seconds, connect by device or by address, send
 * messages and ask whether a link is up. MessageClient implements it, and there init must run
 * before any scan or connect call.
 */
package cc.dornelia.cloudterracelibary.ble.client;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;

public interface BleClient {
    void addConnectionListener(ClientCallback.ConnectionListener listener);

    void addDeviceListener(ClientCallback.DeviceListener listener);

    void send(BleMessageBase message);

    void addMessageListener(ReplyListener listener);

    void startScan(int seconds);

    void removeConnectionListener(ClientCallback.ConnectionListener listener);

    void removeDeviceListener(ClientCallback.DeviceListener listener);

    void removeMessageListener(ReplyListener listener);

    void clear();

    void disconnect();

    void clearConnectionListeners();

    void clearDeviceListeners();

    void clearMessageListeners();

    void init(Context context);

    boolean connectDevice(BluetoothDevice device);

    boolean isConnected();

    void setTargetName(String name);

    boolean connectByAddress(String address);
}
