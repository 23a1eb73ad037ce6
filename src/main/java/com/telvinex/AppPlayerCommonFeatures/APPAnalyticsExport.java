/*
 * Writes the player's analytics export packet to the log on each analytics event and once more on
 * destroy. setPlayer must run before enableAnalyticsExport or setAnalyticsExportListener, because
 * both call commonPlayer directly.
 */
package com.telvinex.AppPlayerCommonFeatures;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOPlayerConfig;

public class APPAnalyticsExport implements VOOSMPAnalyticsExportListener {
	public static final String TAG = "@@@APPAnalyticsExport";
	public VOCommonPlayer commonPlayer = null;

	public void destroy() {
		if (commonPlayer == null) {
			return;
		}
		// Logs any last pending packet before the player reference is dropped, so a second destroy
		// returns at once.
		String pktStr = commonPlayer.getAnalyticsExportPacket();
		if (pktStr != null && pktStr.length() > 0) {
			voLog.i(TAG, "[APP]Analytics Export Packet: " + pktStr);
		}
		commonPlayer = null;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable) {
		return commonPlayer.enableAnalyticsExport(enable);
	}

	/**
	 * Hands back the given config unchanged.
	 */
	public VOPlayerConfig getPlayerConfig(VOPlayerConfig config) {
		return config;
	}

	@Override
	public void onVOAnalyticsEvent() {
		if (commonPlayer != null) {
			String pktStr = commonPlayer.getAnalyticsExportPacket();
			if (pktStr != null && pktStr.length() > 0) {
				voLog.i(TAG, "[APP]Analytics Export Packet: " + pktStr);
			} else {
				voLog.i(TAG, "[APP]Analytics Export Packet is empty");
			}
		}
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
		return commonPlayer.setAnalyticsExportListener(listener);
	}

	public void setPlayer(VOCommonPlayer player) {
		commonPlayer = player;
	}
}
