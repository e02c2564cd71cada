/*
 * Stand-in for the air around the phone: every LE scan the app starts finds the StandInGimbal
 * (Robolectric's ShadowBluetoothLeScanner reports only results that a test added).
 */
package standin;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class ShadowGimbalScanner extends ShadowBluetoothLeScanner {

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        addScanResult(StandInGimbal.get().advertisement());
        super.startScan(filters, settings, callback);
    }
}
