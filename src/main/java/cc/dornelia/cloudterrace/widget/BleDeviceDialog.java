/*
 * Shows a dialog that lists Bluetooth devices in a RecyclerView and turns its content to follow
 * the device orientation. Device sets passed to setDevices go to a BluetoothDeviceAdapter, which
 * renders the names and forwards taps to the listener given through setItemClickListener. The
 * rotation listener is registered in onStart and removed in onStop. Dismissing the dialog stops
 * the MessageClient scan before the window closes.
 */
package cc.dornelia.cloudterrace.widget;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.widget.adapter.BluetoothDeviceAdapter;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import java.util.HashSet;

public class BleDeviceDialog extends Dialog implements OrientationManager.RotationListener {

    private Context context;

    /**
     * Empty set handed to the adapter at construction, so the list starts with no rows.
     */
    private HashSet<BluetoothDevice> devices;

    private RotateLayout rotateLayout;
    private RecyclerView deviceList;
    private BluetoothDeviceAdapter adapter;//Adapter

    public BleDeviceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        devices = new HashSet<>();
        adapter = new BluetoothDeviceAdapter(context, devices);
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Offsets the reported rotation by 90 degrees, so a rotation of 0 gives an angle of 90 and
        // 90 gives 180. rotateLayout is only assigned in onCreate.
        rotateLayout.setAngle(rotation + 90);
    }

    public void setItemClickListener(BluetoothDeviceAdapter.DeviceClickListener itemClickListener) {
        this.adapter.setItemClickListener(itemClickListener);
    }

    /**
     * Update the bluetooth list
     */
    public void setDevices(HashSet<BluetoothDevice> devices) {
        // A null set is replaced by an empty one, so the list is cleared instead of the adapter
        // receiving null. notifyDataSetChanged then redraws every row from the adapter's new copy.
        if (devices != null) {
            adapter.setDevices(devices);
        } else {
            adapter.setDevices(new HashSet<BluetoothDevice>(0));
        }
        adapter.notifyDataSetChanged();
    }

    public void dismissProgress() {
        adapter.dismissProgress();
    }

    @Override
    public void dismiss() {
        // Stops the scan before the dialog closes, so no further results arrive for a list that is
        // no longer shown.
        MessageClient.getInstance().stopScan();
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ble_device_list_view);
        rotateLayout = findViewById(R.id.devices_dialog_rotate_layout);
        // Starts unrotated; onRotationChanged sets the real angle once the orientation manager
        // reports one.
        rotateLayout.setAngle(0);
        deviceList = findViewById(R.id.listdevice);
        deviceList.setLayoutManager(new LinearLayoutManager(context));
        deviceList.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so a dismissed dialog is no longer called.
        OrientationManager.getInstance().addRotationListener(this);

        // Marking the full screen display
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  // 隐藏状态栏全面屏
        // The immersive and fullscreen flags hide the system bars. LAYOUT_STABLE keeps the layout
        // insets fixed while the bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OrientationManager.getInstance().removeRotationListener(this);
    }
}
