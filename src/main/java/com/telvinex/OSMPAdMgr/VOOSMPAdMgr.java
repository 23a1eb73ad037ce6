/*
 * Declares the ad manager contract: setup with init, wiring of the player, listeners and ad call
 * parameters, per-SDK enable, disable, parameters and actions keyed by VO_OSMP_SDK_ID, ad skipping
 * and position queries, and teardown with unInit. Every method except getAdPosition and
 * getSDKParam reports its status as a VO_OSMP_AD_RETURN_CODE.
 */
package com.telvinex.OSMPAdMgr;

import java.util.HashMap;

import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_APP_NOTIFICATION_ID;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_SDK_ID;

/**
 * Provide the main OSMP Ad API.
 */

public interface VOOSMPAdMgr {

	public VO_OSMP_AD_RETURN_CODE disableSDK(VO_OSMP_SDK_ID sdkId);

	/**
	 * The params map is raw-typed, so its key and value types are not checked at compile time.
	 */
	public VO_OSMP_AD_RETURN_CODE enableSDK(VO_OSMP_SDK_ID sdkId, HashMap params);

	public VO_OSMP_AD_RETURN_CODE execSDKAction(VO_OSMP_SDK_ID sdkId, String action);

	public long getAdPosition();

	public Object getSDKParam(VO_OSMP_SDK_ID sdkId, String key);

	public VO_OSMP_AD_RETURN_CODE init(VOOSMPAdInitParam initParam);

	public VO_OSMP_AD_RETURN_CODE onAppNotify(
			VO_OSMP_APP_NOTIFICATION_ID id, Object para1, Object para2);

	public VO_OSMP_AD_RETURN_CODE requestAdPercentageViewedTrackingEvent(
			double percentage);

	public VO_OSMP_AD_RETURN_CODE requestAdReachedPositionTrackingEvent(
			long position);

	public VO_OSMP_AD_RETURN_CODE setAdCallUrl(VOOSMPAdCallParam callParam);

	public VO_OSMP_AD_RETURN_CODE setAdEventListener(VOOSMPAdEventListener lsnr);

	/**
	 * The player is typed as Object, so any value compiles here.
	 */
	public VO_OSMP_AD_RETURN_CODE setPlayer(Object player);

	public VO_OSMP_AD_RETURN_CODE setSDKParam(VO_OSMP_SDK_ID sdkId,
			String key, Object value);

	public VO_OSMP_AD_RETURN_CODE setSDKParams(VO_OSMP_SDK_ID sdkId,
			HashMap params);

	public VO_OSMP_AD_RETURN_CODE setTrackingEventListener(
			VOOSMPTrackingEventListener lsnr);

	public VO_OSMP_AD_RETURN_CODE skipAd();

	public VO_OSMP_AD_RETURN_CODE unInit();

}
