package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Nielsen measurement SDK (not served here; a measurement service, which is not
 * reached): it keeps the metadata, play state, playhead and the user's opt-out choice, and sends
 * nothing.
 */
public class AppSdk {
    private final JSONObject mConfig;
    private final IAppNotifier mNotifier;
    private JSONObject mMetadata;
    private JSONObject mPlayConfig;
    private long mPlayhead;
    private boolean mOptedOut;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        mConfig = config;
        mNotifier = notifier;
    }

    public boolean isValid() {
        return mConfig != null;
    }

    public void appInForeground(Context context) {
    }

    public void appInBackground(Context context) {
    }

    public void loadMetadata(JSONObject metadata) {
        mMetadata = metadata;
    }

    public void play(JSONObject playConfig) {
        mPlayConfig = playConfig;
    }

    public void setPlayheadPosition(long position) {
        mPlayhead = position;
    }

    public void sendID3(String payload) {
    }

    public void stop() {
        mPlayConfig = null;
    }

    public void end() {
        mPlayConfig = null;
        mMetadata = null;
    }

    /** No opt-out page exists here. */
    public String userOptOutURLString() {
        return "";
    }

    /** The opt-out page's answer: it ends in "1" to opt out and "0" to opt in. */
    public boolean userOptOut(String result) {
        if (result.endsWith("1") || result.endsWith("0")) {
            mOptedOut = result.endsWith("1");
            return true;
        }
        return false;
    }

    public boolean getOptOutStatus() {
        return mOptedOut;
    }
}
