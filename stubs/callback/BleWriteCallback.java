package callback;

import exception.BleException;

/** Stand-in for the BLE library's write callback, which no registry serves. */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
