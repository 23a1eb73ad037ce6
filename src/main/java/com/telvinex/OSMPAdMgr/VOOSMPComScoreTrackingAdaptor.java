/*
 * Turns tracking parameters and event parcels into calls on one comScore StreamingAnalytics
 * object. execSDKAction routes each action name to a helper. Each helper reads its parameters
 * through the base-class getters, swaps an empty label map for null, logs the call and then calls
 * the SDK. The StreamingAnalytics field is static, so every instance of this adaptor shares it.
 * initializeJavaSDK must run first, because the notify, setAsset and createPlaybackSession paths
 * use the field without checking for null. mIsAd decides whether ad or content asset labels are
 * used.
 */
package com.telvinex.OSMPAdMgr;

import android.os.Parcel;

import com.comscore.streaming.StreamingAnalytics;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import app.util.Utils;

import java.util.HashMap;

public class VOOSMPComScoreTrackingAdaptor extends VOOSMPTrackingAdaptorBase
{
	public static final String TAG					 				= "@@@VOOSMPComScoreTrackingAdaptor";
	
	/**
	 * Shared by all adaptor instances; it is created by initializeJavaSDK, cleared by
	 * unInitializeJavaSDK and also published with setParam so other code can reach it.
	 */
	public static StreamingAnalytics streamingAnalytics;
	/**
	 * Set by callSetAsset, reset to false by callCreatePlaybackSession, and read by callSetAsset
	 * and callAssetSetLabels to pick adAssetLabels or contentAssetLabels.
	 */
	public boolean				mIsAd								= false;
	
	/**
	 * Returns what isClassAvailable reports for com.comscore.Analytics and logs it; the
	 * constructor and isSDKAvailable both use it.
	 */
	public static boolean isComScoreAvailable()
	{
		boolean available = isClassAvailable("comScore", "com.comscore.Analytics");
		
		voLog.i(TAG, Utils.concatStringBoolean("returning ", available));
		return available;
	}
	
	private boolean isDebug()
	{
		boolean debug = voLog.enablePrintLog();
		
		voLog.i(TAG, Utils.concatPair("debug is ", debug ? "on" : "off"));
		return debug;
	}
	
	/**
	 * Fallback for any "notify..." action that has no dedicated case in execSDKAction, for example
	 * "notifyPlay" becomes callSDKNotify("Play", ...). Names that callSDKNotify does not map
	 * return VO_OSMP_AD_ERR_UNKNOWN.
	 */
	public VO_OSMP_AD_RETURN_CODE actionNotify(String action)
	{
		voLog.i(TAG, Utils.concatPair("In actionNotify, action=", action));
		VO_OSMP_AD_RETURN_CODE err;
		
		Long eventPositionL = getLongOrIntegerParam("eventPosition");
		// -1 is passed to the SDK when the application did not set eventPosition.
		long eventPosition = -1;
		if (eventPositionL != null)
		{
			eventPosition = eventPositionL.longValue();
		}
		HashMap<String, String> eventLabels = getLabelsFromParamAndParcel("eventLabels", null, true);
		// The SDK receives null instead of an empty label map.
		if (eventLabels.isEmpty())
		{
			eventLabels = null;
		}	
		// Strip the "notify" prefix
		err = callSDKNotify(action.substring(6), eventLabels, eventPosition);
		return err;
	}
	
	/**
	 * Handles the three integer-valued change notifications. It returns nothing, so a missing
	 * eventInteger or an out-of-range volume is only logged, and execSDKAction still reports
	 * success.
	 */
	public void actionNotifyInteger(String action)
	{
		voLog.i(TAG, Utils.concatPair("In actionNotifyInteger, action=", action));
		Integer eventInteger = getIntegerParam("eventInteger");
		if (eventInteger == null)
		{
			voLog.w(TAG, "eventInteger is not set to a number");
			return;
		}
		int eventIntValue = eventInteger.intValue();
		
		Long eventPosLong = getLongOrIntegerParam("eventPosition");
		long eventPosition = -1;
		if (eventPosLong != null)
		{
			eventPosition = eventPosLong.longValue();
		}
		HashMap<String, String> eventLabels = getLabelsFromParamAndParcel("eventLabels", null, true); // eventLabels must be set to null or hashmap
		if (eventLabels.isEmpty())
		{
			eventLabels = null;
		}
		voLog.i(TAG, Utils.appendLongString(new StringBuilder("Calling StreamingAnalytics.").append(action).
				append("(").append(eventIntValue).append(", "), eventPosition, ", eventLabels) with:"));
		dumpLabels("[StreamingAnalytics." + action + "]", eventLabels);
		
		switch (action)
		{
			case "notifyChangeBitrate":
				streamingAnalytics.notifyChangeBitrate(eventIntValue, eventPosition, eventLabels);
				break;
			case "notifyChangeVolume":
				// Both ends of the range are allowed: 0 and 100 pass, while 150 or -1 is logged
				// and no SDK call is made.
				if (eventIntValue < 0 || eventIntValue > 100)
				{
					voLog.e(TAG, Utils.concatStringIntString("new volume value (", eventIntValue, ") is outside the range 0..100"));
					break;
				}
				streamingAnalytics.notifyChangeVolume(eventIntValue, eventPosition, eventLabels);
				break;
			case "notifyChangePlaybackRate":
				streamingAnalytics.notifyChangePlaybackRate(eventIntValue, eventPosition, eventLabels);
				break;
			default:
				voLog.e(TAG, Utils.concatTriple("action ", action, " is not supported"));
				break;
		}
	}
	
	/**
	 * Handles the string-valued change notifications; a missing eventString stops the call before
	 * any SDK method runs.
	 */
	public void actionNotifyString(String action)
	{
		voLog.i(TAG, Utils.concatPair("In actionNotifyString, action=", action));
		String eventString = null;
		
		eventString = getStringParam("eventString");
		if (eventString == null)
		{
			voLog.e(TAG, "eventString is not set");
			return;
		}
		
		Long eventPosLong = getLongOrIntegerParam("eventPosition");
		long eventPosition = -1;
		if (eventPosLong != null)
		{
			eventPosition = eventPosLong.longValue();
		}
		HashMap<String, String> eventLabels = getLabelsFromParamAndParcel("eventLabels", null, false); // May return null or an empty HashMap
		// The null check is needed here because passing false lets the helper return null as well
		// as an empty map.
		if (eventLabels != null && eventLabels.isEmpty())
		{
			eventLabels = null;
		}
		voLog.i(TAG, Utils.appendLongString(Utils.newBuilderFiveStrings("Calling StreamingAnalytics.", action, "(", eventString, ", "), eventPosition
				, ", eventLabels) with:"));
		dumpLabels("[StreamingAnalytics." + action + "]", eventLabels);
		
		switch (action)
		{
			case "notifyChangeWindowState":
				// Only warns about an unexpected window state; the value, for example "tiny", is
				// still forwarded to the SDK.
				switch (eventString)
				{
					case "full":
					case "norm":
					case "min":
					case "max":
						break;
					default:
						voLog.w(TAG, Utils.concatTriple("New window state (", eventString, "must be full, norm, min or max"));
						break;
				}
				streamingAnalytics.notifyChangeWindowState(eventString, eventPosition, eventLabels);
				break;
			case "notifyChangeAudioTrack":
				streamingAnalytics.notifyChangeAudioTrack(eventString, eventPosition, eventLabels);
				break;
			case "notifyChangeVideoTrack":
				streamingAnalytics.notifyChangeVideoTrack(eventString, eventPosition, eventLabels);
				break;
			case "notifyChangeSubtitleTrack":
				streamingAnalytics.notifyChangeSubtitleTrack(eventString, eventPosition, eventLabels);
				break;
			case "notifyChangeCDN":
				streamingAnalytics.notifyChangeCDN(eventString, eventPosition, eventLabels);
				break;
			default:
				voLog.e(TAG, Utils.concatTriple("action ", action, " is not supported"));
				break;
		}
	}
	
	/**
	 * Does nothing until a playback session with an asset exists. The labels come from
	 * allAssetLabels plus either adAssetLabels or contentAssetLabels, chosen by the mIsAd value
	 * left by the last callSetAsset.
	 */
	public void callAssetSetLabels()
	{
		if (streamingAnalytics != null && streamingAnalytics.getPlaybackSession() != null && streamingAnalytics.getPlaybackSession().getAsset() != null)
		{
			HashMap<String, String> assetLabels = getLabelsFromParamsAndParcel("allAssetLabels", mIsAd ? "adAssetLabels" : "contentAssetLabels"
					, (Parcel)null, true);
			
			voLog.i(TAG, "calling StreamingAnalytics.getPlaybackSession().getAsset().setLabels() with:");
			dumpLabels("[StreamingAnalytics.getPlaybackSession().getAsset().setLabels]", assetLabels);
			streamingAnalytics.getPlaybackSession().getAsset().setLabels(assetLabels);
		}
	}
	
	/**
	 * Resetting mIsAd means a new session starts in content mode until callSetAsset says
	 * otherwise. Null labels are passed straight to the SDK.
	 */
	public void callCreatePlaybackSession(Parcel events)
	{
		voLog.i(TAG, "In callCreatePlaybackSession");
		
		HashMap<String, String> playbackSessionLabels;
		
		mIsAd = false;
		playbackSessionLabels = getLabelsFromParamAndParcel("playbackSessionLabels", events, false); // May return null or empty HashMap
		if (playbackSessionLabels == null)
		{
			voLog.i(TAG, "Calling StreamingAnalytics.createPlaybackSession(null)");
		}
		else
		{
			voLog.i(TAG, "Calling StreamingAnalytics.createPlaybackSession(playbackSessionLabels) with:");
			dumpLabels("[StreamingAnalytics.createPlaybackSession]", playbackSessionLabels);
		}
		streamingAnalytics.createPlaybackSession(playbackSessionLabels);
	}
	
	/**
	 * Like actionNotify, except that the labels may also come from the events parcel and the
	 * position is given by the caller.
	 */
	public void callNotify(String notifyType, Parcel events, long position)
	{
		voLog.i(TAG, "In callNotify");
		HashMap<String, String> eventLabels;
		
		eventLabels = getLabelsFromParamAndParcel("eventLabels", events, true); // May return an empty HashMap
		if (eventLabels.isEmpty())
		{
			eventLabels = null;
		}
		callSDKNotify(notifyType, eventLabels, position);
	}
	
	/**
	 * Sends a custom event whose type is taken from the ns_st_ev label. The label map is passed
	 * unchanged and is never nulled, because it must hold at least ns_st_ev.
	 */
	public void callNotifyCustomEvent()
	{
		// Application must set configuration properties as follows:
		//     setParam("eventLabels", <HashMap>{ "ns_st_ev", "<event type name>", <other labels>* });
		//     	   ns_st_ev cannot be any of the following, as the actual notify...() function must be called
		//     			buffer, play, pause, end, hb/keep-alive, load, start, error, cta, trans, drmfa, drmap, drmde, bitrt, volume, window,
		//     			playrt, audio, video, subs, cdn, custom
		//     setParam("eventPosition", <long>) (optional, can be -1 or not set at all)
		HashMap<String, String> labels = getHashStrStrParam("eventLabels");
		if (labels == null)
		{
			voLog.e(TAG, "Tracking configuration parameter eventLabelsis not set or null! Must set at least ns_st_ev.");
			return;
		}
		String comScoreEventType = labels.get("ns_st_ev");
		if (comScoreEventType == null)
		{
			voLog.e(TAG, "Label ns_st_ev must be set in parameter eventLabels");
			return;
		}
		// Reserved event types that have their own notify method are rejected: ns_st_ev "play" is
		// logged and dropped, while any name not listed here passes.
		switch(comScoreEventType)
		{
			case "buffer":
			case "play":
			case "pause":
			case "start":
			case "end":
			case "load":
			case "error":
			case "drmde":
			case "drmfa":
			case "drmap":
			case "volume":
			case "subs":
			case "video":
			case "audio":
			case "cdn":
			case "cta":
			case "trans":
			case "hb":
			case "keep-alive":
			case "playrt":	
			case "bitrt":	
			case "window":
			case "custom":
				voLog.e(TAG, Utils.concatPair("Cannot set ns_st_ev to ", comScoreEventType));
				return;
			default:
				break;
		}
		Long eventPositionL = getLongOrIntegerParam("eventPosition");
		long eventPosition = -1;
		if (eventPositionL != null)
		{
			eventPosition = eventPositionL.longValue();
		}
		callSDKNotify("CustomEvent", labels, eventPosition);
	}	
	
	/**
	 * Does nothing before a playback session exists; a null playbackSessionLabels value is passed
	 * straight to setLabels.
	 */
	public void callPlaybackSessionSetLabels()
	{
		if (streamingAnalytics == null || streamingAnalytics.getPlaybackSession() == null)
		{
			return; // No playback session yet
		}
		
		HashMap<String, String> labels = getHashStrStrParam("playbackSessionLabels");
		
		voLog.i(TAG, "calling StreamingAnalytics.getPlaybackSession().setLabels() with:");
		dumpLabels("[StreamingAnalytics.getPlaybackSession().setLabels]", labels);
		streamingAnalytics.getPlaybackSession().setLabels(labels);
	}
	
	/**
	 * Maps the part of the name after "notify" to one SDK method, matching case exactly, so "play"
	 * falls to the default. Returns VO_OSMP_AD_ERR_NONE only when a method was called.
	 */
	public VO_OSMP_AD_RETURN_CODE callSDKNotify(String notifyType, HashMap<String, String> eventLabels, long eventPosition)
	{
		voLog.i(TAG, "Calling StreamingAnalytics.notify" + notifyType + "(" + eventPosition + ", eventLabels) with:");
		dumpLabels("[StreamingAnalytics.notify" + notifyType + "]", eventLabels);
		
		switch (notifyType)
		{
			case "Play":
				streamingAnalytics.notifyPlay(eventPosition, eventLabels);
				break;
			case "Pause":
				streamingAnalytics.notifyPause(eventPosition, eventLabels);
				break;
			case "End":
				streamingAnalytics.notifyEnd(eventPosition, eventLabels);
				break;
			case "Load":
				streamingAnalytics.notifyLoad(eventPosition, eventLabels);
				break;
			case "Engage":
				streamingAnalytics.notifyEngage(eventPosition, eventLabels);
				break;
			case "SkipAd":
				streamingAnalytics.notifySkipAd(eventPosition, eventLabels);
				break;
			case "Error":
				streamingAnalytics.notifyError(eventPosition, eventLabels);
				break;
			case "CallToAction":
				streamingAnalytics.notifyCallToAction(eventPosition, eventLabels);
				break;
			case "TransferPlayback":
				streamingAnalytics.notifyTransferPlayback(eventPosition, eventLabels);				
				break;
			case "SeekStart":
				streamingAnalytics.notifySeekStart(eventPosition, eventLabels);
				break;
			case "BufferStart":
				streamingAnalytics.notifyBufferStart(eventPosition, eventLabels);
				break;
			case "BufferStop":
				streamingAnalytics.notifyBufferStop(eventPosition, eventLabels);
				break;
			case "CustomEvent":
				streamingAnalytics.notifyCustomEvent(eventPosition, eventLabels);
				break;
			case "DRMFail":
				streamingAnalytics.notifyDRMFail(eventPosition, eventLabels);
				break;
			case "DRMApprove":
				streamingAnalytics.notifyDRMApprove(eventPosition, eventLabels);
				break;
			case "DRMDeny":
				streamingAnalytics.notifyDRMDeny(eventPosition, eventLabels);
				break;
			default:
				voLog.e(TAG, Utils.concatTriple("notify", notifyType, " is not supported"));
				return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN;
		}
		return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
	}
	
	/**
	 * A playback session must already exist, because getPlaybackSession() is used without a check.
	 * mIsAd is stored first so that later callAssetSetLabels calls pick the same ad or content
	 * label set.
	 */
	public void callSetAsset(boolean isAd, Parcel events, boolean preferred)
	{
		mIsAd = isAd;
		voLog.i(TAG, "In callSetAsset");
		HashMap<String, String> assetLabels = getLabelsFromParamsAndParcel("allAssetLabels"
				, mIsAd ? "adAssetLabels" : "contentAssetLabels", events, true); // May return an empty HashMap
		
		// preferred selects the two-argument setAsset overload with true; otherwise the
		// one-argument form is used.
		if (preferred)
		{
			voLog.i(TAG, "Calling StreamingAnalytics.setAsset(assetLabels, true)");
			dumpLabels("[StreamingAnalytics.setAsset]", assetLabels);
			streamingAnalytics.getPlaybackSession().setAsset(assetLabels, true);
		}
		else
		{
			voLog.i(TAG, "Calling StreamingAnalytics.setAsset(assetLabels)");
			dumpLabels("[StreamingAnalytics.setAsset]", assetLabels);
			streamingAnalytics.getPlaybackSession().setAsset(assetLabels);
		}
	}
	
	/**
	 * Does nothing before initializeJavaSDK; a null streamingAnalyticsLabels value is passed
	 * through.
	 */
	public void callStreamingAnalyticsSetLabels()
	{
		if (streamingAnalytics == null)
		{
			return; // Not initialized
		}
		HashMap<String, String> streamingAnalyticsLabels = getHashStrStrParam("streamingAnalyticsLabels");
		
		voLog.i(TAG, "calling StreamingAnalytics.setLabels() with:");
		dumpLabels("[StreamingAnalytics.setLabels]", streamingAnalyticsLabels);
		streamingAnalytics.setLabels(streamingAnalyticsLabels);
	}
	
	public VOOSMPComScoreTrackingAdaptor()
	{
		// Called only for its log line; the result is discarded.
		isComScoreAvailable();
	}
	
	@Override
	public boolean isSDKAvailable()
	{
		return isComScoreAvailable();
	}
	
	/**
	 * The explicit cases must come before the default branch, which catches every other "notify"
	 * prefix. For example, "notifyChangeVolume" goes to actionNotifyInteger and returns
	 * VO_OSMP_AD_ERR_NONE even if the volume is rejected, while "notifyPause" goes to actionNotify
	 * and returns its code.
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE execSDKAction(String action)
	{
		switch (action)
		{
		case "streamingAnalyticsSetLabels":
			callStreamingAnalyticsSetLabels(); // Call StreamingAnalytics.setLabels()
			break;
		
		case "playbackSessionSetLabels":
			callPlaybackSessionSetLabels(); // Call StreamingAnalytics.getPlaybackSession().setLabels()
			break;
		
		case "assetSetLabels":
			// Implement StreamingAnalytics.getPlaybackSession().getAsset().setLabels()
			callAssetSetLabels();
			break;
		
		case "notifyChangeBitrate":
		case "notifyChangeVolume":
		case "notifyChangePlaybackRate":
			// Implement StreamingAnalytics.notifyChangeBitrate()/
			// notifyChangeVolume()/notifyChangePlaybackRate() that accepts
			// an Integer param from app and forwards it to comScore SDK
			actionNotifyInteger(action);
			break;
			
		case "notifyChangeWindowState":
		case "notifyChangeAudioTrack":
		case "notifyChangeVideoTrack":
		case "notifyChangeSubtitleTrack":
		case "notifyChangeCDN":
			// Implement StreamingAnalytics.notifyChangeWindowState()/
			// notifyChangeAudioTrack()/notifyChangeVideoTrack()/
			// notifyChangeSubtitleTrack()/notifyChangeCDN()
			actionNotifyString(action);
			break;
			
		case "notifyCustomEvent":
			// Implement StreamingAnalytics.notifyCustomEvent()
			callNotifyCustomEvent();
			break;
		
		default:
			// Implement the other comScore notify...() actions and
			// return VO_OSMP_AD_ERR_UNKNOWN if action is not one of the above.
			
			if (action.startsWith("notify"))
			{
				return actionNotify(action);
			}

			voLog.e(TAG, Utils.concatTriple("Unknown action '", action, "'"));
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN;
		}
		return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
	}
	
	/**
	 * Replaces any existing shared instance, logging a warning if one exists. It then publishes
	 * the new instance as the "streamingAnalytics" parameter and applies streamingAnalyticsLabels
	 * only when they are set.
	 */
	@Override
	public boolean initializeJavaSDK()
	{
		if (streamingAnalytics != null)
		{
			voLog.w(TAG, "streamingAnalytics is not null!");
		}
		
		// Create StreamingAnalytics
		voLog.i(TAG, "calling new StreamingAnalytics()");
		streamingAnalytics = new StreamingAnalytics();
		
		if (streamingAnalytics == null)
		{
			voLog.e(TAG, "Failed to create StreamingAnalytics object");
			return false;
		}
		setParam("streamingAnalytics", streamingAnalytics);
		
		HashMap<String, String> streamingAnalyticsLabels = getHashStrStrParam("streamingAnalyticsLabels");
		
		if (streamingAnalyticsLabels != null)
		{ 
			voLog.i(TAG, "calling StreamingAnalytics.setLabels() with:");
			dumpLabels("[StreamingAnalytics.setLabels]", streamingAnalyticsLabels);
			streamingAnalytics.setLabels(streamingAnalyticsLabels);
		}
		
		return true;
	}
	
	/**
	 * Clearing the shared field means the notify and setAsset paths need initializeJavaSDK to run
	 * again before use.
	 */
	@Override
	public boolean unInitializeJavaSDK()
	{
		streamingAnalytics = null;
		
		return true;
	} 
}
