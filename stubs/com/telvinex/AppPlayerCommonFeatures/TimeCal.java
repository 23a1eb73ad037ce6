package com.telvinex.AppPlayerCommonFeatures;

import android.os.SystemClock;

import java.util.EnumMap;

/**
 * Stand-in for the player SDK sample's API timing log (not available): printStartTime marks the
 * start of a timed call, printUsingTime logs the time since the mark.
 */
public class TimeCal {
    public static final String TAG = "@@@TimeCal";

    public enum API_TIME_TYPE {
        INIT_TIME, OPEN_TIME, OPEN_COMPLETE_TIME, OPEN_RENDER_TIME, RUN_TIME, PAUSE_TIME, STOP_TIME,
        SEEK_TIME, SEEK_COMPLETE_TIME, SEEK_TO_LATEST_TRUNK, BUFFER_TIME, PLAY_COMPLETE, COMMIT_SELECTION,
        SELECT_AUDIO, SELECT_AUDIO_COMPLETE, SELECT_SUBTITLE, SELECT_SUBTITLE_COMPLETE, SELECT_VIDEO,
        SELECT_VIDEO_COMPLETE
    }

    private static final EnumMap<API_TIME_TYPE, Long> sStartTimes = new EnumMap<>(API_TIME_TYPE.class);

    public static synchronized void printStartTime(API_TIME_TYPE type) {
        sStartTimes.put(type, SystemClock.elapsedRealtime());
    }

    public static synchronized void resetStartTime(API_TIME_TYPE type) {
        sStartTimes.remove(type);
    }

    /** Logs the time since the mark; a type without a mark is logged without a time. */
    public static synchronized void printUsingTime(API_TIME_TYPE type) {
        Long start = sStartTimes.get(type);
        if (start == null) {
            voLog.d(TAG, "[TIME] %s", type);
        } else {
            voLog.d(TAG, "[TIME] %s: %d ms", type, SystemClock.elapsedRealtime() - start);
        }
    }
}
