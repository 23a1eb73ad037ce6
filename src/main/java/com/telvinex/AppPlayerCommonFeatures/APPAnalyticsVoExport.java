/*
 * Switches a VMX analytics adapter for the player on and off instead of reading export packets,
 * and tracks its state in mVMXEnabled. enableAnalyticsExport toggles the adapter, and setPlayer
 * moves it to a new player while it is on. destroy switches it off.
 */
package com.telvinex.AppPlayerCommonFeatures;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.VOVMXLibrary.VOVMXAdapter;

public class APPAnalyticsVoExport implements VOOSMPAnalyticsExportListener {
	public static final String TAG = "@@@APPAnalyticsExport";

	public VOCommonPlayer commonPlayer = null;

	public boolean mVMXEnabled = false;
	public VOVMXAdapter mAdapter = null;

	public void destroy() {
		if (mVMXEnabled) {
			mVMXEnabled = false;
			mAdapter.disableVOVMXAdapter();
		}
		mAdapter = null;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable) {
		voLog.i(TAG, "VMX integration enableAnalyticsExport: %d", enable);
		// Requesting the state that is already set does nothing and still reports success.
		if (enable == mVMXEnabled) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}

		// The adapter configuration is reloaded from stored preferences on every state change,
		// before enabling or disabling.
		VOVMXAdapter.configuration.withAppID("OSMP+ Sample Player").withGDOperatorCode(CommonFunc.getStringPreferenceValue("VMX_OPERATOR_CODE"))
				.withMirimonUrl(CommonFunc.getStringPreferenceValue("VMX_MIRIMON_URL")).withSubscriberID(CommonFunc.getStringPreferenceValue("VMX_SUBSCRIBER_ID"))
				.withUserID(CommonFunc.getStringPreferenceValue("VMX_USER_ID")).withUserType("standard");

		// Enabling without a player falls through to the disable branch, which leaves export off
		// while still returning success.
		if (enable && commonPlayer != null) {
			mVMXEnabled = true;
			mAdapter.enableVOVMXAdapter(commonPlayer);
		} else {
			mVMXEnabled = false;
			mAdapter.disableVOVMXAdapter();
		}

		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	public void onVOAnalyticsEvent() {
		voLog.w(TAG, "[APP] VMX integration will not set this object as VOOSMPAnalyticsExportListener.");
	}

	public void setPlayer(VOCommonPlayer player) {
		// Rebinding happens only when export is on and the player actually changes; a null player
		// just clears the field.
		if (mVMXEnabled && player != null && player != commonPlayer) {
			mAdapter.disableVOVMXAdapter();
			mAdapter.enableVOVMXAdapter(player);
		}
		commonPlayer = player;
	}
}
