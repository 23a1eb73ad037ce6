package com.telvinex.AppPlayerSpecialFeatures;

import com.telvinex.AppPlayerCommonFeatures.UIPlayer;

/**
 * Stand-in for the player SDK sample's special-features holder (not available); the app only
 * creates it for its UIPlayer.
 */
public class CSpecialFeatures {
    private final UIPlayer mPlayer;

    public CSpecialFeatures(UIPlayer player) {
        mPlayer = player;
    }
}
