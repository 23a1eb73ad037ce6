package com.telvinex.AppBehavior;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * Stand-in for the player SDK sample's behaviour manager (not available): player options and the
 * app's reaction to player and downloader events and return codes, read from a configuration.
 */
public interface AppBehaviorManager {

    /** What the app does for an event or return code (the AppBehavior element of the configuration). */
    enum APP_BEHAVIOR_EVENT_ID {
        APP_BEHAVIOR_EVENT_OSMP_EXCEPTION(1),
        APP_BEHAVIOR_EVENT_STOP_APP(2),
        APP_BEHAVIOR_EVENT_PAUSE_APP(3),
        APP_BEHAVIOR_EVENT_RESUME_APP(4),
        APP_BEHAVIOR_EVENT_APP_EXIT(5),
        APP_BEHAVIOR_DOWNLOADER_STOP(6),
        APP_BEHAVIOR_DOWNLOADER_CONTINUE(7),
        APP_BEHAVIOR_DOWNLOADER_FINISH(8);

        private final int value;

        APP_BEHAVIOR_EVENT_ID(int value) {
            this.value = value;
        }

        public static APP_BEHAVIOR_EVENT_ID valueOf(int value) {
            for (APP_BEHAVIOR_EVENT_ID v : values()) {
                if (v.value == value) {
                    return v;
                }
            }
            return null;
        }
    }

    void loadCfgFile();

    OptionItem getOptionItemByID(int id);

    VO_OSMP_RETURN_CODE processEvent(int eventId, int param1, int param2, Object obj);

    int processReturnCode(String apiName, int returnCode);

    void setPlayerDelegate(AppBehaviorManagerDelegate delegate);

    void setDownloaderDelegate(AppBehaviorManagerDelegate delegate);
}
