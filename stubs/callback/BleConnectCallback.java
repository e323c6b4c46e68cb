package callback;

import android.bluetooth.BluetoothGatt;

import data.BleDevice;
import exception.BleException;

/** Stand-in for the BLE library's connect callback, which no registry serves. */
public abstract class BleConnectCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
