package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's failed-download description (the SDK is not available). */
public interface voOSIOFailedDesc {

    enum VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON {
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_CONNECT(0),
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_RESPONSE(1),
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_CLIENT(2),
        VOOSMP_SRC_IO_DOWNLOAD_FAIL_SERVER(3);

        private final int value;

        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON valueOf(int value) {
            for (VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VOOSMP_SRC_IO_DOWNLOAD_FAIL_CONNECT;
        }
    }

    VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason();

    String getResponse();

    String getURL();
}
