package callback;

import java.util.List;

import data.BleDevice;

/** Stand-in for the BLE library's scan callback, which no registry serves. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
