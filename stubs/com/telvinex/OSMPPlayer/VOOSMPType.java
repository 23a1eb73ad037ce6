package com.telvinex.OSMPPlayer;

/**
 * Stand-in for the player SDK's type constants (the SDK itself is not available). Only the
 * constants and members this app uses are here; the numeric values are this stand-in's own,
 * chosen so that codes stay distinct (the app compares event values with return-code values).
 * Options from the app's behaviour configuration are mapped through valueOf(int).
 */
public class VOOSMPType {
    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        VO_OSMP_ERR_UNKNOWN(0x80000001),
        VO_OSMP_ERR_UNINITIALIZE(0x80000002),
        VO_OSMP_ERR_STATUS(0x80000003),
        VO_OSMP_ERR_ARGUMENT(0x80000004),
        VO_OSMP_ERR_IMPLEMENT(0x80000005),
        VO_OSMP_ERR_OUT_OF_TIME(0x80000006),
        VO_OSMP_ERR_PARAMID(0x80000008),
        VO_OSMP_ERR_LICENSE_FAIL(0x80000009),
        VO_OSMP_ERR_JNI(0x8000000F);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_RETURN_CODE valueOf(int value) {
            for (VO_OSMP_RETURN_CODE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VO_OSMP_ERR_UNKNOWN;
        }
    }

    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_UNINITIALIZED,
        VO_OSMP_STATE_STOPPED,
        VO_OSMP_STATE_PLAYING,
        VO_OSMP_STATE_PAUSED,
        VO_OSMP_STATE_OPENED
    }

    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x00000001),
        VO_OSMP_DEC_VIDEO_IOMX(0x00000002),
        VO_OSMP_DEC_VIDEO_MEDIACODEC(0x00000004),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x00000008),
        VO_OSMP_DEC_AUDIO_SW(0x00010000),
        VO_OSMP_DEC_AUDIO_IOMX(0x00020000),
        VO_OSMP_DEC_AUDIO_MEDIACODEC(0x00040000);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_DECODER_TYPE valueOf(int value) {
            for (VO_OSMP_DECODER_TYPE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER(0),
        VO_OSMP_PLAYER_ENGINE_MAX(0x7FFFFFFF);

        private final int value;

        VO_OSMP_PLAYER_ENGINE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_PLAYER_ENGINE valueOf(int value) {
            for (VO_OSMP_PLAYER_ENGINE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VO_OSMP_PLAYER_ENGINE_MAX;
        }
    }

    public enum VO_OSMP_PREFERENCE {
        VO_OSMP_PREF_BA_LIMIT_BY_VIEW_SIZE(1),
        VO_OSMP_PREF_NO_BA_LIMIT_BY_VIEW_SIZE(2),
        VO_OSMP_PREF_BA_START_FAST(3),
        VO_OSMP_PREF_BA_START_DEFAULT(4),
        VO_OSMP_PREF_CONNECTION_IPV6_PRIOR(5),
        VO_OSMP_PREF_STOP_KEEP_LAST_FRAME(6),
        VO_OSMP_PREF_NO_STOP_KEEP_LAST_FRAME(7),
        VO_OSMP_PREF_SEEK_PRECISE(8),
        VO_OSMP_PREF_NO_SEEK_PRECISE(9),
        VO_OSMP_PREF_SELECT_AUDIO_SWITCH_IMMEDIATELY(10),
        VO_OSMP_PREF_NO_SELECT_AUDIO_SWITCH_IMMEDIATELY(11),
        VO_OSMP_PREF_SELECT_SUBTITLE_SWITCH_IMMEDIATELY(12),
        VO_OSMP_PREF_NO_SELECT_SUBTITLE_SWITCH_IMMEDIATELY(13),
        VO_OSMP_PREF_ALLOW_NON_IDR_KEYFRAMES(14),
        VO_OSMP_PREF_NO_ALLOW_NON_IDR_KEYFRAMES(15),
        VO_OSMP_PREF_DECODE_1ST_FRAME_ASAP(16),
        VO_OSMP_PREF_DECODE_1ST_FRAME_NORMAL(17),
        VO_OSMP_PREF_TIMEZONE_UTCTIME(18),
        VO_OSMP_PREF_NO_TIMEZONE_UTCTIME(19),
        VO_OSMP_PREF_CARD_BOARD_VR_STYLE(20),
        VO_OSMP_PREF_CARD_BOARD_NORMAL_STYLE(21),
        VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_ON(22),
        VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_OFF(23),
        VO_OSMP_PREF_ADAPTIVE_NIGHT_VISION_ON(24),
        VO_OSMP_PREF_ADAPTIVE_NIGHT_VISION_OFF(25),
        VO_OSMP_PREF_NIGHT_VISION_DEMO_MODE_ON(26),
        VO_OSMP_PREF_NIGHT_VISION_DEMO_MODE_OFF(27),
        VO_OSMP_PREF_SUBTITLE_TO_EVENT(28),
        VO_OSMP_PREF_SUBTITLE_TO_DISPLAY(29),
        VO_OSMP_PREF_MAX(0x7FFFFFFF);

        private final int value;

        VO_OSMP_PREFERENCE(int value) {
            this.value = value;
        }

        public static VO_OSMP_PREFERENCE valueOf(int value) {
            for (VO_OSMP_PREFERENCE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VO_OSMP_PREF_MAX;
        }
    }

    public enum VO_OSMP_RENDER_TYPE {
        VO_OSMP_RENDER_TYPE_NATIVE_WINDOW(1);

        private final int value;

        VO_OSMP_RENDER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_RENDER_TYPE valueOf(int value) {
            for (VO_OSMP_RENDER_TYPE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC(0x10);

        private final int value;

        VO_OSMP_SRC_FLAG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT(0),
        VO_OSMP_SRC_FFSTREAMING_PUSHPD(0x20);

        private final int value;

        VO_OSMP_SRC_FORMAT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_DISPLAY_TYPE {
        VO_OSMP_DISPLAY_NULL,
        VO_OSMP_DISPLAY_PLAYER,
        VO_OSMP_DISPLAY_SOURCE,
        VO_OSMP_DISPLAY_RENDER
    }

    public enum VO_OSMP_DOWNLOADER_STATE {
        VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED,
        VO_OSMP_DOWNLOADER_STATE_INITIALIZED
    }

    public enum VO_OSMP_DRM_KEY_EXPIRED_STATUS {
        VO_OSMP_DRM_KEY_EXPIRED_YES,
        VO_OSMP_DRM_KEY_EXPIRED_NOT_PREPARE,
        VO_OSMP_DRM_KEY_EXPIRED_ERROR,
        VO_OSMP_DRM_KEY_NOT_FOUND
    }

    public enum VO_OSMP_SEI_INFO_FLAG {
        VO_OSMP_SEI_INFO_PIC_TIMING
    }

    public enum VO_OSMP_SCREEN_BRIGHTNESS_MODE {
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL(0),
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC(1),
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX(0x7FFFFFFF);

        private final int value;

        VO_OSMP_SCREEN_BRIGHTNESS_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_SCREEN_BRIGHTNESS_MODE valueOf(int value) {
            for (VO_OSMP_SCREEN_BRIGHTNESS_MODE v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;
        }
    }

    public enum VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE {
        VO_OSMP_AUDIO_EFFECT_ENDPOINT_HEADPHONE
    }

    public enum VO_OSMP_ASPECT_RATIO {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    public enum VO_OSMP_ZOOM_MODE {
        ;

        public int getValue() {
            return ordinal();
        }
    }

    public enum VO_OSMP_HDCP_POLICY {
        ;

        public static VO_OSMP_HDCP_POLICY valueOf(int value) {
            return null;
        }
    }

    public enum VO_OSMP_HORIZONTAL {
        ;

        public static VO_OSMP_HORIZONTAL valueOf(int value) {
            return null;
        }
    }

    public enum VO_OSMP_VERTICAL {
        ;

        public static VO_OSMP_VERTICAL valueOf(int value) {
            return null;
        }
    }

    public enum VO_OSMP_RTSP_CONNECTION_TYPE {
        ;

        public static VO_OSMP_RTSP_CONNECTION_TYPE valueOf(int value) {
            return null;
        }
    }

    public enum VO_OSMP_MODULE_TYPE {
        ;
    }

    public enum VO_OSMP_AD_RESUME_MODE {
        ;
    }
}
