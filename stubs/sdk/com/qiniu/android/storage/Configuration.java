package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

/**
 * Stand-in for the Qiniu SDK's Configuration: upload host and timeouts. Chunk size and threshold
 * are accepted and not kept: the app uploads only byte arrays, which the SDK always sends as one
 * form upload.
 */
public final class Configuration {

    public final Zone zone;
    public final int connectTimeout;
    public final int responseTimeout;

    private Configuration(Builder builder) {
        zone = builder.zone;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {

        private Zone zone = Zone.zone0;
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder chunkSize(int size) {
            return this;
        }

        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
