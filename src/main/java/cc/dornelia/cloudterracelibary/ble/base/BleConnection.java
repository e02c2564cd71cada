/*
 * Runs one Android BLE link in stages. startScan reports matching devices until its timeout.
 * connectDevice opens GATT; once connected, services are discovered, the write characteristic is
 * stored and notifications are enabled through the client configuration descriptor. The descriptor
 * write's result is then reported as the connection state. send writes single chunks, and each
 * notification's bytes are posted to the callback on the main thread, as are scan results and the
 * scan timeout.
 */
package cc.dornelia.cloudterracelibary.ble.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * One BLE link on Android's own API: an LE scan with a timeout, a GATT connection to the
 * service, chunk writes to the write characteristic and notifications from the notify one,
 * which reach the callback on the main thread, as the screens that the replies change expect.
 */
public class BleConnection {

    /**
     * This is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID notifyUuid;
    private final ConnectionCallback callback;
    /**
     * This handler posts scan results, received data and the scan timeout to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothDevice device;
    private String targetName;

    private BleConnection(Builder builder) {
        // The application context is kept so that the connection does not hold an activity alive.
        context = builder.context.getApplicationContext();
        // UUID.fromString throws on a malformed string and on null, so all three UUID setters must
        // be called before build.
        serviceUuid = UUID.fromString(builder.serviceUuid);
        writeUuid = UUID.fromString(builder.writeUuid);
        notifyUuid = UUID.fromString(builder.notifyUuid);
        callback = builder.callback;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private final Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            callback.onScanTimeout();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final BluetoothDevice found = result.getDevice();
            // A null targetName accepts every device. Otherwise the advertised name must match
            // exactly, and a device without a name never matches.
            if (targetName == null || targetName.equals(found.getName())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeviceFound(found);
                    }
                });
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connecting alone is not reported; onConnectionChanged(true) comes only after
                // discovery and the descriptor write have finished.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // With this cleared, send returns false until a new connection has discovered
                // services again.
                writeCharacteristic = null;
                callback.onConnectionChanged(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(serviceUuid);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                // When the service is missing or discovery failed, the link is dropped rather than
                // left half set up.
                g.disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(notifyUuid);
            writeCharacteristic = service.getCharacteristic(writeUuid);
            // This only turns on local delivery; the descriptor write below is what tells the
            // peripheral to notify.
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CLIENT_CONFIG.equals(descriptor.getUuid())) {
                // The connection counts as up only when enabling notifications succeeded.
                callback.onConnectionChanged(status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is copied because the characteristic's buffer can change with the next
            // notification before the posted runnable runs.
            final byte[] data = characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDataReceived(data);
                }
            });
        }
    };

    /**
     * Scans for the given number of seconds; each device found goes to onDeviceFound on the main
     * thread, then onScanTimeout.
     */
    public void startScan(int seconds) {
        BluetoothAdapter adapter = getAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            // This fails at once when there is no adapter or no LE scanner; getBluetoothLeScanner
            // returns null while Bluetooth is off.
            throw new NullPointerException("BleAdapter Can't Use");
        }
        // Stopping any earlier scan first also cancels its pending timeout, so only one timeout
        // fires.
        stopScan();
        scanner = leScanner;
        scanner.startScan(scanCallback);
        // Multiplying by 1000L does the arithmetic in long.
        handler.postDelayed(scanTimeoutTask, seconds * 1000L);
    }

    /**
     * Writes one chunk; false means it was not taken and should be retried.
     */
    public boolean send(byte[] data) {
        if (gatt == null || writeCharacteristic == null) {
            // This returns false before services are discovered or after a disconnect.
            return false;
        }
        writeCharacteristic.setValue(data);
        // Android runs one GATT operation at a time, so this returns false while an earlier write
        // is still pending.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    public void disconnect() {
        if (gatt != null) {
            // Disconnecting keeps the gatt object; clear or the next connectDevice closes it.
            gatt.disconnect();
        }
    }

    /**
     * Stops the scan and its timer; the link stays.
     */
    public void stopScan() {
        // Removing the timeout means onScanTimeout is not called after a manual stop.
        handler.removeCallbacks(scanTimeoutTask);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    /**
     * Forgets the old gatt before a rescan.
     */
    public void clear() {
        if (gatt != null) {
            // The old client is closed before a new connectGatt, so each connection holds one GATT
            // client.
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
    }

    public boolean connectDevice(BluetoothDevice device) {
        this.device = device;
        clear();
        // autoConnect false makes a direct connection attempt instead of waiting in the background
        // for the device.
        gatt = device.connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public boolean connectByAddress(String address) {
        BluetoothAdapter adapter = getAdapter();
        // getRemoteDevice throws IllegalArgumentException for an address that is not a valid
        // Bluetooth address.
        return adapter != null && connectDevice(adapter.getRemoteDevice(address));
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setTargetName(String name) {
        targetName = name;
    }

    /**
     * build does no checks; a service, write and notify UUID and a callback must all be set first.
     */
    public static class Builder {
        private final Context context;
        private String serviceUuid;
        private String writeUuid;
        private String notifyUuid;
        private ConnectionCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setServiceUuid(String uuid) {
            serviceUuid = uuid;
            return this;
        }

        public Builder setWriteUuid(String uuid) {
            writeUuid = uuid;
            return this;
        }

        public Builder setNotifyUuid(String uuid) {
            notifyUuid = uuid;
            return this;
        }

        public Builder setCallback(ConnectionCallback callback) {
            this.callback = callback;
            return this;
        }

        public BleConnection build() {
            return new BleConnection(this);
        }
    }
}
