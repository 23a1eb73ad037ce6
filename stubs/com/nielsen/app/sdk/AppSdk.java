package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Nielsen measurement SDK (not served here; a measurement service, which is not
 * reached): it keeps the user's opt-out choice and sends nothing.
 */
public class AppSdk {
    private final JSONObject mConfig;
    private boolean mOptedOut;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        mConfig = config;
    }

    public boolean isValid() {
        return mConfig != null;
    }

    public void appInForeground(Context context) {
    }

    public void appInBackground(Context context) {
    }

    public void loadMetadata(JSONObject metadata) {
    }

    public void play(JSONObject playConfig) {
    }

    public void setPlayheadPosition(long position) {
    }

    public void sendID3(String payload) {
    }

    public void stop() {
    }

    public void end() {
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
