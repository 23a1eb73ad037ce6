package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's internal type constants (the SDK is not available). */
public class voOSType {

    public enum VOOSMP_AUDIO_CODINGTYPE {
        VOOSMP_AUDIO_CodingDOLBY(1);

        private final int value;

        VOOSMP_AUDIO_CODINGTYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Output-control flags. VOCommonPlayerJavaImpl.queryOutputControlCapacity switches on the
     * ordinal: 1 is HDCP over HDMI, 2 is anti-mirroring (Miracast).
     */
    public enum VOOSMP_OUTPUT_CONTROL_TYPE {
        VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY(0x1),
        VOOSMP_OUTPUT_CONTROL_TYPE_HDCP(0x2),
        VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING(0x4);

        private final int value;

        VOOSMP_OUTPUT_CONTROL_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VOOSMP_OUTPUT_CONTROL_TYPE valueOf(int value) {
            for (VOOSMP_OUTPUT_CONTROL_TYPE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY;
        }
    }

    public enum VOOSMP_SEI_EVENT_FLAG {
        VOOSMP_FLAG_SEI_EVENT_PIC_TIMING(1),
        VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED(2);

        private final int value;

        VOOSMP_SEI_EVENT_FLAG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Kind of a playlist the source reported. */
    public enum VOOSMP_SRC_PLAYLIST_TYPE {
        VOOSMP_SRC_PLAYLIST_MASTER(0),
        VOOSMP_SRC_PLAYLIST_MEDIA(1);

        private final int value;

        VOOSMP_SRC_PLAYLIST_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VOOSMP_SRC_PLAYLIST_TYPE valueOf(int value) {
            return value == 1 ? VOOSMP_SRC_PLAYLIST_MEDIA : VOOSMP_SRC_PLAYLIST_MASTER;
        }
    }

    /** Error of a downloaded chunk or playlist. */
    public enum VOOSMP_SRC_ERROR_TYPE {
        VOOSMP_SRC_ERROR_NONE(0),
        VOOSMP_SRC_ERROR_DOWNLOAD(1),
        VOOSMP_SRC_ERROR_PARSE(2);

        private final int value;

        VOOSMP_SRC_ERROR_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VOOSMP_SRC_ERROR_TYPE valueOf(int value) {
            for (VOOSMP_SRC_ERROR_TYPE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VOOSMP_SRC_ERROR_NONE;
        }
    }
}
