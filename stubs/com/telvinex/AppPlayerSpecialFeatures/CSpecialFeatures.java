package com.telvinex.AppPlayerSpecialFeatures;

import com.telvinex.AppPlayerCommonFeatures.UIPlayer;

/**
 * Stand-in for the player SDK sample's special-features holder (not available); the app only
 * creates it for its UIPlayer.
 */
public class CSpecialFeatures {
    public CSpecialFeatures(UIPlayer player) {
    }
}
