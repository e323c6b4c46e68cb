/*
 * Simulated BLE manager that uses in-memory lights from the lights system property and posts every
 * callback to a main-thread Handler.
 */
package ble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import callback.BleConnectCallback;
import callback.BleScanCallback;
import callback.BleWriteCallback;
import callback.ResponseListener;
import config.BleConfig;
import data.BleDevice;
import exception.BleException;

/**
 * Stand-in for the BLE library's manager, which no registry serves. It talks to stand-in lights
 * instead of a radio: the lights in range come from the system property {@code lights}, a list such
 * as {@code BLEDOM-01@AA:BB:CC:DD:EE:01,SL-RGB-2@AA:BB:CC:DD:EE:02} (name@MAC), read when a scan
 * starts; none when it is unset. Callbacks come on the main thread, as Android's Bluetooth stack
 * delivers them.
 */
public class BleManager {
    private static final BleManager instance = new BleManager();

    /** One object per light, whatever the scan that found it. */
    private final Map<String, BleDevice> knownLights = new HashMap<>();
    private final List<BleDevice> connected = new CopyOnWriteArrayList<>();
    private final Map<BleDevice, BleConnectCallback> connectCallbacks = new HashMap<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean logs;
    private int reconnectCount;
    private long reconnectInterval;
    private int splitWriteNum = 20;
    private long scanTimeout = 10000L;
    private int operateTimeout = 5000;
    private BleConfig config = new BleConfig.BleConfigBuilder().build();

    public static BleManager getInstance() {
        return instance;
    }

    /** A new process starts with no connections and finds its lights anew. */
    public void init(Application application) {
        knownLights.clear();
        connected.clear();
        connectCallbacks.clear();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLogs(boolean enable) {
        logs = enable;
        return this;
    }

    public BleManager setReconnectCount(int count, long interval) {
        reconnectCount = count;
        reconnectInterval = interval;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        splitWriteNum = num;
        return this;
    }

    public BleManager setScanTimeout(long timeout) {
        scanTimeout = timeout;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void setConfig(BleConfig bleConfig) {
        config = bleConfig;
    }

    public List<BleDevice> getConnectedDevices() {
        return new ArrayList<>(connected);
    }

    private List<BleDevice> lightsInRange() {
        List<BleDevice> lights = new ArrayList<>();
        String setting = System.getProperty("lights", "");
        for (String entry : setting.split(",")) {
            String[] parts = entry.trim().split("@");
            if (parts.length != 2) continue;
            synchronized (knownLights) {
                BleDevice light = knownLights.get(entry.trim());
                if (light == null) {
                    light = new BleDevice(parts[0], parts[1]);
                    knownLights.put(entry.trim(), light);
                }
                lights.add(light);
            }
        }
        return lights;
    }

    public void scan(BleScanCallback callback) {
        List<BleDevice> found = lightsInRange();
        mainHandler.post(() -> {
            callback.onScanStarted(true);
            for (BleDevice light : found) {
                callback.onLeScan(light);
                callback.onScanning(light);
            }
        });
        mainHandler.postDelayed(() -> callback.onScanFinished(found), scanTimeout);
    }

    public void connect(BleDevice device, BleConnectCallback callback) {
        mainHandler.post(callback::onStartConnect);
        mainHandler.post(() -> {
            if (lightsInRange().contains(device)) {
                if (!connected.contains(device)) connected.add(device);
                connectCallbacks.put(device, callback);
                callback.onConnectSuccess(device, null, 0);
            } else {
                // Out of range: the attempt fails when the connect timeout runs out.
                mainHandler.postDelayed(() -> callback.onConnectFail(device, new BleException("connect timeout")), config.connectTimeout);
            }
        });
    }

    public void disconnect(BleDevice device) {
        if (!connected.remove(device)) return;
        BleConnectCallback callback = connectCallbacks.remove(device);
        if (callback != null) mainHandler.post(() -> callback.onDisConnected(true, device, null, 0));
    }

    /**
     * The service and characteristic UUIDs are ignored here, whereas a real GATT write goes to the
     * characteristic they name.
     */
    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        if (data == null || data.length == 0 || !connected.contains(device)) {
            mainHandler.post(() -> callback.onWriteFailure(new BleException(data == null || data.length == 0 ? "empty data" : "not connected")));
            return;
        }
        device.receive(data);
        int total = (data.length + splitWriteNum - 1) / splitWriteNum;
        for (int i = 0; i < total; i++) {
            byte[] packet = Arrays.copyOfRange(data, i * splitWriteNum, Math.min(data.length, (i + 1) * splitWriteNum));
            int current = i + 1;
            mainHandler.post(() -> callback.onWriteSuccess(current, total, packet));
        }
    }

    public void read(BleDevice device, String serviceUuid, String readUuid, ResponseListener listener) {
        List<byte[]> frames = device.getFrames();
        mainHandler.post(() -> {
            if (!connected.contains(device) || frames.isEmpty()) {
                listener.onFailure(new BleException("nothing to read"));
            } else {
                listener.onResponse(frames.get(frames.size() - 1).clone());
            }
        });
    }
}
