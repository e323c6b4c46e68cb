package device;

import data.BleDevice;

public abstract class BleDeviceUtils {
    /**
     * The key of one light in MyApplication.connectedDevices: its identifier, as the device list
     * compares lights.
     */
    public static String getKey(BleDevice bleDevice) {
        return bleDevice.getIdentifier();
    }
}
