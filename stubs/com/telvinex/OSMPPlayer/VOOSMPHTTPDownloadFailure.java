package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's HTTP download-failure report (the SDK is not available). */
public interface VOOSMPHTTPDownloadFailure {

    enum VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON {
        VO_OSMP_HTTP_CLIENT_ERROR(2);

        private final int value;

        VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON(int value) {
            this.value = value;
        }

        public static VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON valueOf(int value) {
            for (VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }
    }
}
