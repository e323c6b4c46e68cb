package data;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the BLE library's device handle, which no registry serves. The light strip behind it
 * is a device and is not rebuilt: this object also plays the light, keeping (and logging as hex)
 * every frame written to it, so that a run or a test can see what each job sent.
 */
public class BleDevice {
    private final String name;
    private final String mac;
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getIdentifier() {
        return mac;
    }

    /** Every frame this light has received, oldest first. */
    public List<byte[]> getFrames() {
        return frames;
    }

    public void receive(byte[] frame) {
        frames.add(frame.clone());
        Log.i("StandInLight", name + " <- " + toHex(frame));
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
        return sb.toString();
    }
}
