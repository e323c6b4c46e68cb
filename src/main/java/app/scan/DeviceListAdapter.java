/*
 * Shows BLE device entries in a RecyclerView, and each row's button connects or disconnects its
 * device. A row reads a BleDeviceItem from the raw list, and the item's state chooses the status
 * text, button text, button color and icon. A click looks up the device in the application's
 * connectedDevices map, keyed by the list element. It then updates the application's
 * scannedDevices list to match.
 */
package app.scan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordadex.lightshow.MyApplication;
import com.tordadex.lightshow.R;

import java.util.Iterator;
import java.util.List;

import data.BleDevice;
import app.model.BleDeviceItem;

public class DeviceListAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, and its elements must be BleDeviceItem for the cast
     * in bindItem.
     */
    private List devices;


    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView macText;
        TextView rssiText;
        ImageView icon;
        Button connectButton;

        DeviceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_device);
            connectButton = itemView.findViewById(R.id.btn_connect);
            nameText = itemView.findViewById(R.id.tv_name);
            macText = itemView.findViewById(R.id.tv_mac);
            rssiText = itemView.findViewById(R.id.tv_rssi);

        }
    }


    public DeviceListAdapter(List items) {
        devices = items;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 获取布局
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_scan_item, parent, false);
        return new DeviceViewHolder(view);
    }

    public void bindItem(DeviceViewHolder holder, int position) {
        BleDeviceItem deviceItem = (BleDeviceItem) devices.get(position);
        holder.nameText.setText(deviceItem.getName());
        holder.macText.setText(deviceItem.getMac());


        // State 0 shows the device as connected with a red delete button. States 1 and 2 show it
        // as disconnected or connecting, with a white connect button and the off icon. Any other
        // state leaves the recycled views as they were.
        switch (deviceItem.getState()) {
            case 0:
                holder.rssiText.setText(holder.connectButton.getContext().getResources().getString(R.string.connected_device));
                holder.connectButton.setText(holder.connectButton.getContext().getResources().getString(R.string.delete_device));
                holder.connectButton.setTextColor(Color.rgb(255,0,0));
                holder.icon.setImageDrawable(holder.connectButton.getContext().getResources().getDrawable(R.drawable.ic_bt_on));
                break;
            case 1:
                holder.rssiText.setText(holder.connectButton.getContext().getResources().getString(R.string.disconnected_device));
                holder.connectButton.setText(holder.connectButton.getContext().getResources().getString(R.string.connect_device));
                holder.connectButton.setTextColor(Color.rgb(255,255,255));
                holder.icon.setImageDrawable(holder.connectButton.getContext().getResources().getDrawable(R.drawable.ic_bt_off));
                break;
            case 2:
                holder.rssiText.setText(holder.connectButton.getContext().getResources().getString(R.string.connecting_device));
                holder.connectButton.setText(holder.connectButton.getContext().getResources().getString(R.string.connect_device));
                holder.connectButton.setTextColor(Color.rgb(255,255,255));
                holder.icon.setImageDrawable(holder.connectButton.getContext().getResources().getDrawable(R.drawable.ic_bt_off));
                break;
            default:
                break;
        }

        // The listener reads the state at click time, not bind time. In state 2 or any other state
        // a click does nothing, and the captured position is the one from the last bind.
        holder.connectButton.setOnClickListener(view -> {
            switch (deviceItem.getState()) {

                case 0:
                    // connectedDevices must map each listed item to its BleDevice. The
                    // disconnected device is added back to scannedDevices.
                    BleDevice device = MyApplication.getInstance().connectedDevices.get(devices.get(position));
                    MyApplication.getInstance().bleManager.disconnect(device);
                    MyApplication.getInstance().scannedDevices.add(device);
                    break;
                case 1:
                    // After connecting, removeConnectedDevice drops every scannedDevices entry
                    // with the same identifier.
                    device = MyApplication.getInstance().connectedDevices.get(devices.get(position));
                    MyApplication.getInstance().connectDevice(device);
                    removeConnectedDevice(device);
                    break;
            }
        });
    }

    /**
     * Removes all matching entries, not just the first, through the iterator so that removal
     * during the loop is allowed.
     */
    public void removeConnectedDevice(BleDevice device){
        Iterator<BleDevice> it = MyApplication.getInstance().scannedDevices.iterator();
        while (it.hasNext()){
            BleDevice d = it.next();
            if(d.getIdentifier().equals(device.getIdentifier())){
                it.remove();
            }
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates DeviceViewHolder.
        DeviceViewHolder deviceHolder = (DeviceViewHolder)holder;
        bindItem(deviceHolder,position);
    }
}
