/*
 * Builder-made connection settings; unset values default to no auto-connect and a 10000 timeout.
 */
package config;

/** Stand-in for the BLE library's connection settings, which no registry serves. */
public class BleConfig {
    public final boolean autoConnect;
    public final long connectTimeout;

    private BleConfig(BleConfigBuilder builder) {
        autoConnect = builder.autoConnect;
        connectTimeout = builder.connectTimeout;
    }

    public static class BleConfigBuilder {
        private boolean autoConnect;
        private long connectTimeout = 10000L;

        public BleConfigBuilder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public BleConfigBuilder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public BleConfig build() {
            return new BleConfig(this);
        }
    }
}
