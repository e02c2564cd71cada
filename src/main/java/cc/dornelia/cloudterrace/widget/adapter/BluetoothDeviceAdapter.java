/*
 * Lists Bluetooth devices by name in a RecyclerView and reports a tapped name to a
 * DeviceClickListener. Incoming device sets are copied into an ArrayList so that rows can be
 * addressed by position. The row order follows the set's iteration order. Rows are inflated from
 * listview_textview, and onBindViewHolder routes each one through bindDevice.
 */
package cc.dornelia.cloudterrace.widget.adapter;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<BluetoothDevice> devices;
    public DeviceClickListener itemClickListener;

    public ProgressDialog progressDialog;

    public BluetoothDeviceAdapter(Context context, HashSet<BluetoothDevice> devices) {
        this.context = context;
        // Copying into a list gives index access for getItemCount and binding. Later changes to
        // the passed set are not seen until setDevices is called.
        this.devices = new ArrayList<>(devices);
    }

    public void bindDevice(DeviceViewHolder holder, int position) {
        holder.nameText.setText(devices.get(position).getName());
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the device at the position this row was bound with; with no listener
                    // set, a tap does nothing.
                    itemClickListener.onDeviceClick(devices.get(position));
                }
            }
        });
    }

    public void setItemClickListener(DeviceClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Does not notify the RecyclerView; the caller has to call notifyDataSetChanged, as the
     * dialog's setDevices does.
     */
    public void setDevices(HashSet<BluetoothDevice> devices) {
        this.devices = new ArrayList<>(devices);
    }

    public void dismissProgress() {
        // Acts only when a dialog has been assigned to the public progressDialog field.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public List<BluetoothDevice> getDevices() {
        return devices;

    }

    public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout parameters without
        // attaching the row, since RecyclerView adds it itself.
        return new DeviceViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.listview_textview, parent, false));
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.device_name);
        }
    }


    public interface DeviceClickListener {
        void onDeviceClick(BluetoothDevice device);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((DeviceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
