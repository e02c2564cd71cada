/*
 * Stand-in for the gimbal's side of a GATT link (a device, not had here): Robolectric's
 * ShadowBluetoothGatt keeps only the last bytes written, so this shadow hands every chunk the app
 * writes to the StandInGimbal and lets the gimbal raise its link and its notifications.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowGimbalGatt extends ShadowBluetoothGatt {

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!isConnected() || !StandInGimbal.WRITE.equals(characteristic.getUuid())) {
            return false;
        }
        StandInGimbal.get().onWrite(characteristic.getValue());
        return true;
    }

    void linkUp() {
        connect();
    }

    void linkDown() {
        disconnect();
    }
}
