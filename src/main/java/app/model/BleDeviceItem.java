package app.model;

/**
 * One light of the device list. State 0 is connected, 1 not connected and 2 connecting.
 */
public class BleDeviceItem {
    private final String key, mac, name;
    private int state;

    public BleDeviceItem(String key, String mac, String name, int state) {
        this.key = key;
        this.mac = mac;
        this.name = name;
        this.state = state;
    }

    public String getKey() {
        return key;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
