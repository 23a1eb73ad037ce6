/*
 * Builds a player for the given engine and initialises it with the context and the app's native
 * library path. It first asks FeatureManager for a DRM player and falls back to a plain
 * VOCommonPlayerImpl when that returns null.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;

import com.telvinex.AppUI.DRMFactory;
import com.telvinex.AppUI.FeatureManager;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

public class APPCommonPlayerControlHelper {
	public static final String TAG = "@@@OSMP+APPCommonPlayerControl";
	public static VOCommonPlayer createPlayer(Context context, VOOSMPType.VO_OSMP_PLAYER_ENGINE playerEngine) {
		String libPath = CommonFunc.getUserNativeLibPath(context);
		VOOSMPInitParam initParam = new VOOSMPInitParam();
		initParam.setContext(context);
		initParam.setLibraryPath(libPath);

		VOCommonPlayer player = null;
		player = FeatureManager.getInstance(context).createDRMPlayer();

		if (player == null) {
			voLog.i(TAG, "createDRMPlayer return null.");
			player = new VOCommonPlayerImpl();
		}

		// Records the DRM type against the chosen player before init runs.
		DRMFactory.getInstance().saveDRMTypeInfo(player, FeatureManager.getInstance(context).getDRMType());

		// The init result is only logged, and the player is returned whether init succeeded or
		// failed.
		VOOSMPType.VO_OSMP_RETURN_CODE retCode = player.init(playerEngine, initParam);
		if (retCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
			voLog.i(TAG, "MediaPlayer is initialized.");
		} else {
			voLog.e(TAG, "MediaPlayer is initialized failed! ret : " + retCode);
		}
		return player;
	}
}
