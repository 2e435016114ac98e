/*
 * Holds the settings ReportManager.init reads. The fields are package-private and are filled only
 * through the Builder.
 */
package com.zennolio.bus;

import com.zennolio.bus.util.ReportHeaders;

/**
 * 上报配置
 */
public class ReportConfig {
    boolean debug;
    boolean logEnabled;
    boolean uploadEnabled;
    /**
     * This must be set when uploads are on, because every post builds its URL through headers.url.
     */
    ReportHeaders headers;

    public static class Builder {
        /**
         * build returns this same instance, so a setter called on the builder after build still
         * changes the returned config.
         */
        private final ReportConfig config = new ReportConfig();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            config.logEnabled = logEnabled;
            return this;
        }

        /**
         * 关闭时只记日志，不发到服务端
         */
        public Builder setUploadEnabled(boolean uploadEnabled) {
            // When false, every send logs its parameters and returns null, and flush then drops
            // the queued events.
            config.uploadEnabled = uploadEnabled;
            return this;
        }

        public Builder setHeaders(ReportHeaders headers) {
            config.headers = headers;
            return this;
        }

        public ReportConfig build() {
            return config;
        }
    }
}
