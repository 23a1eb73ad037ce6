/*
 * Forwards two action names, notifyInit and sendEvent, to native code, passing the base class's
 * native context, and turns the long that comes back into a return code. Any other name is logged
 * and returns VO_OSMP_AD_ERR_UNKNOWN.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import app.util.Utils;

public class VOOSMPDWTrackingAdaptor extends VOOSMPTrackingAdaptorBase
{
	public static final String TAG							= "@@@VOOSMPDWTrackingAdaptor";
	/**
	 * Its long result is narrowed to int and mapped through VO_OSMP_AD_RETURN_CODE.valueOf.
	 */
	native private long nativeExecSDKAction(long nativeContext, String action);
	
	private boolean isDebug()
	{
		boolean debug = voLog.enablePrintLog();
		
		voLog.i(TAG, Utils.concatPair("debug is ", debug ? "on" : "off"));
		return debug;
	}
	
	public VOOSMPDWTrackingAdaptor()
	{
		voLog.i(TAG, "Constructing VOOSMPDWTrackingAdaptor");
	}
	
	@Override
	public boolean initializeJavaSDK()
	{
		// Initialization succeeds only when the native notifyInit returns VO_OSMP_AD_ERR_NONE.
		return execSDKAction("notifyInit") == VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
	}
	
	@Override
	public VO_OSMP_AD_RETURN_CODE execSDKAction(String action)
	{
		switch (action)
		{
		case "notifyInit":
		case "sendEvent":
			voLog.i(TAG, Utils.concatTriple("Calling nativeExecSDKAction(", action, ")"));
			return VO_OSMP_AD_RETURN_CODE.valueOf((int) nativeExecSDKAction(getNativeContext(), action));
			
		default:
			voLog.e(TAG, Utils.concatTriple("Unknown action '", action, "'"));
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN;
		}
	}	
}
