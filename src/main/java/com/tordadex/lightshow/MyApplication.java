/*
 * Keeps the single BLE state for the app: it scans for lights by name, auto-connects to matches,
 * and tracks each device's connection state in connectedDevices. Scan and connect callbacks update
 * that map and then post a StatusEvent on EventBus, which the activities use to redraw or react.
 * writeToAll sends a byte command to every device the BleManager reports as connected. The class
 * also listens for phone shakes, where each accepted shake moves to the next of three commands. A
 * 2-second timer re-enables shake handling after each accepted shake.
 */
package com.tordadex.lightshow;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.squareup.seismic.ShakeDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import device.BleDeviceUtils;
import org.greenrobot.eventbus.EventBus;
import app.model.BleDeviceItem;
import event.StatusEvent;
import event.StatusEventType;
import startup.LibraryInit;
import ble.BleManager;
import callback.BleConnectCallback;
import callback.BleScanCallback;
import callback.BleWriteCallback;
import data.BleDevice;
import exception.BleException;
import config.BleConfig;

public class MyApplication extends Application implements ShakeDetector.Listener {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public BleManager bleManager = BleManager.getInstance();
    /**
     * Holds one entry per device key, mapped to its BleDevice. The item's state is 1 when seen or
     * disconnected, 2 while connecting and 0 when connected. LinkedHashMap keeps insertion order,
     * which DeviceActivity uses as display order.
     */
    public Map<BleDeviceItem, BleDevice> connectedDevices = new LinkedHashMap<>();
    public List<BleDevice> scannedDevices = new ArrayList<>();

    /**
     * A scanned name is accepted if it contains any of these filters. Filters 2 and 3 are only
     * tested when non-empty. Filters 1 and 4 are tested unguarded, so an empty value there would
     * admit every named device.
     */
    public String deviceNameFilter1 = "BLEDOM";
    public String deviceNameFilter2 = "";
    public String deviceNameFilter3 = "";
    public String deviceNameFilter4 = "SL-RGB";

    /**
     * Read by onScanning for each match. It is also copied into BleConfig once in onCreate, so
     * later changes affect only the scan-time check.
     */
    public boolean autoConnect = true;

    public boolean powerOn = false;

    /**
     * Each callback builds a fresh item, removes any old entry with the same key, sets the new
     * state, re-inserts it and then posts an event, so listeners always read the updated map.
     */
    public void connectDevice(final BleDevice bleDevice) {
        bleManager.connect(bleDevice, new BleConnectCallback() {
            @Override
            public void onStartConnect() {
                // Start connection
                Log.d("onStartConnect", "name:" + bleDevice.getName() + " StartConnect");

                // The constructor's state argument is overwritten by setState before insertion, so
                // only the value set on the next lines is stored.
                BleDeviceItem item = new BleDeviceItem(BleDeviceUtils.getKey(bleDevice), bleDevice.getMac(), bleDevice.getName(), 1);
                removeDeviceEntry(item);
                item.setState(2);
                connectedDevices.put(item, bleDevice);

                EventBus.getDefault().post(new StatusEvent(StatusEventType.DEVICE_CONNECTING));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // Connection failed
                Log.d("onConnectFail", "name:" + bleDevice.getName() + " ConnectFail");

                BleDeviceItem item = new BleDeviceItem(BleDeviceUtils.getKey(bleDevice), bleDevice.getMac(), bleDevice.getName(), 2);
                removeDeviceEntry(item);
                item.setState(1);
                connectedDevices.put(item, bleDevice);

                EventBus.getDefault().post(new StatusEvent(StatusEventType.DEVICE_DISCONNECTED));

                // Retries by calling connectDevice again when the MAC is not in scannedDevices.
                // This can repeat on every failure.
                if (isNewDevice(bleDevice))
                    connectDevice(bleDevice);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Connection succeeded
                Log.d("", "" + bleDevice.getName() + "");

                BleDeviceItem item = new BleDeviceItem(BleDeviceUtils.getKey(bleDevice), bleDevice.getMac(), bleDevice.getName(), 2);
                removeDeviceEntry(item);
                item.setState(0);
                connectedDevices.put(item, bleDevice);

                EventBus.getDefault().post(new StatusEvent(StatusEventType.DEVICE_CONNECTED));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Disconnected
                Log.d("", "" + device.getName() + "");

                BleDeviceItem item = new BleDeviceItem(BleDeviceUtils.getKey(device), device.getMac(), device.getName(), 0);
                removeDeviceEntry(item);
                item.setState(1);
                connectedDevices.put(item, device);

                EventBus.getDefault().post(new StatusEvent(StatusEventType.DEVICE_DISCONNECTED));

                // Same reconnect rule as on a failed connect, applied to both active and passive
                // disconnects.
                if (isNewDevice(device))
                    connectDevice(device);
            }
        });
    }

    /**
     * Compares MACs with every entry and does not stop early. It returns true for an empty list,
     * so an empty scannedDevices makes every device count as new.
     */
    public boolean isNewDevice(BleDevice newDevice) {
        boolean isNew = true;
        for (BleDevice device : scannedDevices) {
            if (newDevice.getMac().equals(device.getMac()))
                isNew = false;
        }

        return isNew;
    }

    /**
     * Matches entries by getKey() and not by map lookup, because the stored item can differ from
     * the new one in state. All entries with that key are removed, keeping at most one per device.
     * Going through the iterator avoids a ConcurrentModificationException.
     */
    public void removeDeviceEntry(BleDeviceItem item) {
        Iterator<Map.Entry<BleDeviceItem, BleDevice>> iterator = connectedDevices.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BleDeviceItem, BleDevice> entry = iterator.next();
            if (entry.getKey().getKey().equals(item.getKey())) {
                iterator.remove();
            }
        }
    }

    public void startScan() {
        // From Android 12 (API 31), scan, advertise and connect permissions must all be granted.
        // If any is missing, a toast is shown and no scan starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, getString(R.string.dialog_scan_message), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        bleManager.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Rebuilds the map from devices that are already connected, all in state 0.
                // Devices that were only seen or were connecting drop out until they are scanned
                // again.
                connectedDevices.clear();
                for (BleDevice bleDevice : MyApplication.this.bleManager.getConnectedDevices()) {
                    Log.d("isConnected", "name:" + bleDevice.getName() + ",MAC:" + bleDevice.getMac());
                    BleDeviceItem item = new BleDeviceItem(BleDeviceUtils.getKey(bleDevice), bleDevice.getMac(), bleDevice.getName(), 0);
                    connectedDevices.put(item, bleDevice);
                }

                EventBus.getDefault().post(new StatusEvent(StatusEventType.SCAN_START));
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.d("onScanning", "name:" + bleDevice.getName() + ",MAC:" + bleDevice.getMac());
                // A null name is rejected before any contains() call. For example, a device named
                // "BLEDOM-01" passes through filter 1.
                if (bleDevice.getName() != null && (bleDevice.getName().contains(deviceNameFilter1) || (!deviceNameFilter2.isEmpty() && bleDevice.getName().contains(deviceNameFilter2)) || (!deviceNameFilter3.isEmpty() && bleDevice.getName().contains(deviceNameFilter3)) || bleDevice.getName().contains(deviceNameFilter4))) {
                    // Devices already stored as a value are skipped, so repeated advertisements do
                    // not reset a connecting or connected entry to state 1.
                    if (!connectedDevices.containsValue(bleDevice)) {
                        Log.d("onScanning(filter)", "name:" + bleDevice.getName() + ",MAC:" + bleDevice.getMac());
                        BleDeviceItem item = new BleDeviceItem(BleDeviceUtils.getKey(bleDevice), bleDevice.getMac(), bleDevice.getName(), 1);
                        removeDeviceEntry(item);
                        connectedDevices.put(item, bleDevice);

                        if (autoConnect && isNewDevice(bleDevice))
                            connectDevice(bleDevice);
                    }
                }

                // Posted for every scan result, including rejected ones, so listeners may refresh
                // more often than the map changes.
                EventBus.getDefault().post(new StatusEvent(StatusEventType.SCAN_UPDATE));
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.d("onScanFinished", "onScanFinished");
                EventBus.getDefault().post(new StatusEvent(StatusEventType.SCAN_STOP));
            }
        });
    }

    /**
     * Targets the manager's live connected list rather than connectedDevices, so entries still
     * connecting or disconnected are never written to. Each device gets its own callback.
     */
    public void writeToAll(byte[] data) {
        for (BleDevice bleDevice : bleManager.getConnectedDevices()) {
            bleManager.write(
                    bleDevice,
                    "",
                    "",
                    data,
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // Data instruction has been sent
                            Log.e("onWriteSuccess", "" + Arrays.toString(data));
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {

                        }
                    });
        }
    }

    /**
     * Blocks further shakes until the timer task clears it, up to 2 seconds later.
     */
    boolean vibrating = false;

    int patternIndex = 0;

    @Override
    public void hearShake() {
        if (vibrating)
            return;

        vibrating = true;

        // The pattern waits 100 ms, vibrates for 400 ms and does not repeat (-1).
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{100, 400}, -1);

        // The index advances before the switch. Starting at 0, the first shake runs case 1, the
        // second case 2, and the third wraps to case 0, which sets powerOn and sends two writes.
        patternIndex++;
        patternIndex = patternIndex % 3;
        switch (patternIndex) {
            case 0:
                getInstance().powerOn = true;
                getInstance().writeToAll(new byte[]{});
                getInstance().writeToAll(new byte[]{});
                break;
            case 1:
                getInstance().writeToAll(new byte[]{});
                break;
            case 2:
                getInstance().writeToAll(new byte[]{});
                break;
        }
    }

    Timer timer = new Timer();
    Integer tickCount = 0;
    // Periodically re-allows shake handling
    TimerTask tickTask = new TimerTask() {
        @Override
        public void run() {
            // tickCount only counts runs; the needed effect is clearing vibrating.
            tickCount++;
            vibrating = false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before anything that calls getInstance, including shake callbacks and
        // activities.
        instance = this;

        LibraryInit.init(this);

        // Initialize BLE
        bleManager.init(this);
        // The manager must be initialised with this context before these settings and before any
        // scan or connect call.
        bleManager
                .enableLogs(true)
                .setReconnectCount(3, 5000L)
                .setSplitWriteNum(7)
                .setScanTimeout(100000L)
                .setOperateTimeout(5000);

        // Passes the current autoConnect value in at startup.
        BleConfig bleConfig = new BleConfig.BleConfigBuilder()
                .setAutoConnect(autoConnect)
                .setConnectTimeout(8000L)
                .build();

        bleManager.setConfig(bleConfig);

        // Start shake detection
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        ShakeDetector shakeDetector = new ShakeDetector(this);
        // The detector stays registered for the whole process lifetime, so shakes are heard on any
        // screen.
        shakeDetector.start(sensorManager);

        // First run is immediate, then one run every 2000 ms for the life of the process.
        timer.schedule(tickTask, 0, 2000);
    }
}
