package callback;

import exception.BleException;

/** Stand-in for the BLE library's read listener, which no registry serves. */
public interface ResponseListener {
    void onResponse(byte[] data);

    void onFailure(BleException e);
}
