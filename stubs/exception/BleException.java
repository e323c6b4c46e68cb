package exception;

/** Stand-in for the BLE library's error type, which no registry serves. */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
