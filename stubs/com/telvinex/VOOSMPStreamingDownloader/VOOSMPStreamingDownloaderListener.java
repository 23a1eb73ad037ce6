package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Stand-in for the player SDK's downloader callback (the SDK is not available). The open-complete
 * and manifest-ok values match UIPlayer.APP_UI_EVENT_ID; the others are this stand-in's own.
 */
public interface VOOSMPStreamingDownloaderListener {

    enum VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID {
        VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE(0x10000001),
        VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK(0x10000002),
        VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING(0x10000003),
        VO_OSMP_CB_STREAMING_DOWNLOADER_END(0x10000004),
        VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_FAIL(0x10000005),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL(0x10000006),
        VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT(0x10000007),
        VO_OSMP_CB_STREAMING_DOWNLOADER_EXTERNAL_SUBTITLE_OK(0x10000008),
        VO_OSMP_CB_STREAMING_DOWNLOADER_CHECK_AVAILABLE_SPACE(0x10000009),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL(0x1000000A),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY(0x1000000B),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_UNIQUE_IDENTIFIER_READY(0x1000000C),
        VO_OSMP_CB_STREAMING_DOWNLOADER_LOADLICENSE_FAIL(0x1000000D),
        VO_OSMP_CB_STREAMING_DOWNLOADER_MAX_SUPPORTED_LICENSE(0x1000000E),
        VO_OSMP_CB_STREAMING_DOWNLOADER_POST_FAIL_ACK(0x1000000F),
        VO_OSMP_CB_STREAMING_DOWNLOADER_PROVISION_FINISH(0x10000010),
        VO_OSMP_CB_STREAMING_DOWNLOADER_SYNC_AUTHENTICATION_DRM_SERVER_INFO(0x10000011),
        VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID_UNDEFINED(-1);

        private final int value;

        VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The event of the value, UNDEFINED for any other value. */
        public static VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID quietValueOf(int value) {
            for (VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID_UNDEFINED;
        }
    }

    /** How much of a stream is downloaded, in ms. */
    interface VOOSMPStreamingDownloaderProgressInfo {
        long getDownloadedStreamDuration();

        long getTotalStreamDuration();
    }

    VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id, int param1, int param2, Object obj);
}
