/*
 * Bridges the ad manager's generic tracking-adaptor interface to the Nielsen AppSdk. It either
 * builds an AppSdk instance or adopts one that is supplied, then forwards playback, metadata, ID3,
 * playhead, foreground/background and opt-out calls to it. Inputs arrive through the base class's
 * named parameters, and results such as optOutURL, isOptedOut and appSdk are written back the same
 * way. initializeJavaSDK must run first. When it creates the SDK it does so on a new thread, so
 * mAppSdk stays null until that thread finishes, and the forwarding methods check it before
 * acting.
 */
package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.os.Parcel;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class VOOSMPNielsenTrackingAdaptor extends VOOSMPTrackingAdaptorBase
{
    public static final String TAG = "@@@VOOSMPNielsenTrackingAdaptor";

    /**
     * SDK instance in use. It is set either by the initializer thread or from the appSdk
     * parameter, and cleared by unInitializeJavaSDK.
     */
    public AppSdk mAppSdk = null;
    /**
     * Opt-out URL last read from the SDK. It is filled on the startup event or by the
     * userOptOutURLString action, and reset to null when that action finds no usable SDK.
     */
    public String mOptOutUrl = null;

    public VOOSMPNielsenTrackingAdaptor()
    {
        voLog.i(TAG, "Constructing VOOSMPNielsenTrackingAdaptor");
        // The result is discarded; at construction this call only logs whether the SDK classes are
        // present.
        isNielsenSDKAvailable();
    }

    /**
     * Returns true, after logging the reason, when no SDK instance exists yet or AppSdk.isValid
     * reports false; callers then return without acting.
     */
    private boolean checkAppSdkInvalid()
    {
        if (mAppSdk == null)
        {
            voLog.e(TAG, "mAppSdk is null!");
            return true;
        }

        if (!mAppSdk.isValid())
        {
            voLog.e(TAG, "mAppSdk is not in a valid state!");
            return true;
        }
        return false;
    }

    private boolean isDebug()
    {
        boolean isDebug = voLog.enablePrintLog();
        voLog.i(TAG, "debug is " + (isDebug ? "on" : "off"));
        return isDebug;
    }

    /**
     * Checks availability under the label Nielsen by passing the AppSdk class name and five Google
     * Play services class names to the base class check; isSDKAvailable delegates here.
     */
    public static boolean isNielsenSDKAvailable()
    {
        boolean isAvailable = areClassesAvailable("Nielsen", Arrays.asList(
            "com.nielsen.app.sdk.AppSdk",
            "com.google.android.gms.ads.identifier.AdvertisingIdClient",
            "com.google.android.gms.common.ConnectionResult",
            "com.google.android.gms.common.GooglePlayServicesUtil",
            "com.google.android.gms.common.GooglePlayServicesRepairableException",
            "com.google.android.gms.common.GooglePlayServicesNotAvailableException"));

        voLog.i(TAG, "returning " + isAvailable);
        return isAvailable;
    }

    /**
     * Logs the JSON with an indent of 2. A serialization failure is logged rather than thrown, so
     * the SDK call that follows it still runs.
     */
    private void logCallWithJSON(String methodName, JSONObject jsonObject)
    {
        try
        {
            voLog.i(TAG, "Calling "+methodName+" with: "+jsonObject.toString(2));
        }
        catch (JSONException e)
        {
            voLog.e(TAG, "JSONException caught when dumping JSONObject for " + methodName + ": " + e.getMessage());
        }
    }

    /**
     * Passes the optOutDialogResult parameter to AppSdk.userOptOut, then stores the refreshed
     * opt-out status as isOptedOut. An absent or empty value, or a null SDK, returns before
     * anything changes; unlike the other forwarders, this one checks only for null, not isValid.
     */
    private void setOptOutDialogResult()
    {
        String optOutDialogResult = getStringParam("optOutDialogResult");
        if (optOutDialogResult == null || optOutDialogResult.length() == 0)
        {
            voLog.e(TAG, "parameter optOutDialogResult is not set, or empty");
            return;
        }

        if (mAppSdk == null)
        {
            voLog.e(TAG, "mAppSdk is null");
            return;
        }

        voLog.i(TAG, "Current opt-out status: " + mAppSdk.getOptOutStatus());
        voLog.i(TAG, "Calling mAppSdk.userOptOut(" + optOutDialogResult + ")");

        // userOptOut is invoked inside this log message, so removing or rewriting the log line
        // would also drop the opt-out call.
        voLog.i(TAG, "mAppSdk.userOptOut(" + optOutDialogResult + ") returned "+mAppSdk.userOptOut(optOutDialogResult));

        boolean isOptedOut = mAppSdk.getOptOutStatus();
        voLog.i(TAG, "New opt-out status: " + isOptedOut);

        setParam("isOptedOut", isOptedOut);
    }

    /**
     * Needs both a valid SDK and the context parameter; if either is missing, the call is a logged
     * no-op.
     */
    public void appInBackground()
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        Context appContext = getContextParam("context");
        if (appContext == null)
        {
            voLog.e(TAG, "appContext is null");
            return;
        }
        voLog.i(TAG, "Calling mAppSdk.appInBackground()");
        mAppSdk.appInBackground(appContext);
    }

    public void appInForeground()
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        Context appContext = getContextParam("context");
        if (appContext == null)
        {
            voLog.e(TAG, "appContext is null");
            return;
        }
        voLog.i(TAG, "Calling mAppSdk.appInForeground()");
        mAppSdk.appInForeground(appContext);
    }

    /**
     * Forwards only when trackFgBg is true. Its default is false, so foreground/background
     * tracking stays off unless that parameter enables it.
     */
    public void callAppInBackground()
    {
        if (getBooleanParam("trackFgBg", false))
        {
            appInBackground();
        }
    }

    public void callAppInForeground()
    {
        if (getBooleanParam("trackFgBg", false))
        {
            appInForeground();
        }
    }

    public void callEnd()
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        voLog.i(TAG, "Calling mAppSdk.end()");
        mAppSdk.end();
    }

    /**
     * Chooses the parameter name from isAd, for example adMetadata when isAd is true. The JSON is
     * then built from that parameter and the parcel, and a null result skips loadMetadata.
     */
    public void callLoadMetadata(boolean isAd, Parcel parcel)
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        JSONObject metadata = getJSONParamWithParcel(isAd?"adMetadata":"contentMetadata", parcel, true);
        if (metadata == null)
        {
            voLog.e(TAG, "metadata is null");
            return;
        }

        logCallWithJSON("mAppSdk.loadMetadata(" + (isAd?"ad":"content") + "Metadata)", metadata);

        mAppSdk.loadMetadata(metadata);
    }

    /**
     * Same pattern as callLoadMetadata, using the playConfig parameter.
     */
    public void callPlay(Parcel parcel)
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        JSONObject playConfig = getJSONParamWithParcel("playConfig", parcel, true);
        if (playConfig == null)
        {
            voLog.e(TAG, "playConfig is null");
            return;
        }

        logCallWithJSON("mAppSdk.play(playConfig)", playConfig);
        mAppSdk.play(playConfig);
    }

    public void callSendID3(String payload)
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        voLog.i(TAG, "Calling mAppSdk.sendID3()");
        mAppSdk.sendID3(payload);
    }

    /**
     * The position is passed through unchanged in milliseconds; nothing is sent if the SDK is
     * unusable.
     */
    public void callSetPlayheadPosition(long positionInMilliSecond)
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        voLog.i(TAG, "Calling mAppSdk.setPlayheadPosition(" + positionInMilliSecond + ")");
        mAppSdk.setPlayheadPosition(positionInMilliSecond);
    }

    public void callStop()
    {
        if (checkAppSdkInvalid())
        {
            return;
        }

        voLog.i(TAG, "Calling mAppSdk.stop()");
        mAppSdk.stop();
    }

    /**
     * Dispatches by exact action name. With no usable SDK, every action returns ERR_UNINITIALIZE,
     * and userOptOutURLString also clears the cached URL and the optOutURL parameter. Otherwise
     * the four known names return ERR_NONE and any other name returns ERR_UNKNOWN. A null
     * actionName throws NullPointerException.
     */
    @Override
    public VO_OSMP_AD_RETURN_CODE execSDKAction(String actionName)
    {
        if (checkAppSdkInvalid())
        {
            voLog.i(TAG, "NOT executing " + actionName);
            if (actionName.equals("userOptOutURLString"))
            {
                mOptOutUrl = null;
                setParam("optOutURL", null);
            }
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
        }

        if (actionName.equals("userOptOutURLString"))
        {
            voLog.i(TAG, "Calling AppSdk.userOptOutURLString()");
            mOptOutUrl = mAppSdk.userOptOutURLString();

            voLog.i(TAG, "Setting parameter optOutUrl: " + mOptOutUrl);
            setParam("optOutURL", mOptOutUrl);
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }

        if (actionName.equals("setOptOutDialogResult"))
        {
            setOptOutDialogResult();
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }

        if (actionName.equals("appInBackground"))
        {
            appInBackground();
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }

        if (actionName.equals("appInForeground"))
        {
            appInForeground();
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }

        voLog.e(TAG, "Unknown action '" + actionName + "'");
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN;
    }

    /**
     * With initAppSdk true, which is the default, it needs appSdkConfig and context and starts
     * asynchronous creation, returning true before the SDK exists. With initAppSdk false, it
     * adopts the appSdk parameter and fails if that is null or not an AppSdk.
     */
    @Override
    public boolean initializeJavaSDK()
    {
        if (getBooleanParam("initAppSdk", true))
        {
            JSONObject json = getJSONParam("appSdkConfig");
            if (json == null)
            {
                voLog.e(TAG, "appSdkConfig is null, returning false");
                return false;
            }

            Context appContext = getContextParam("context");
            if (appContext == null)
            {
                voLog.e(TAG, "context is null, returning false");
                return false;
            }
            initializeNielsenLibrary(appContext, json);
        }
        else
        {
            Object appSdk = getParam("appSdk");
            if (appSdk == null)
            {
                voLog.e(TAG, "Parameter 'initAppSdk' is false, but 'appSdk' is not set, or is null");
                return false;
            }

            try
            {
                mAppSdk = (AppSdk)appSdk;
            }
            catch (ClassCastException e)
            {
                voLog.e(TAG, "The value of 'appSdk' is not an AppSdk");
                return false;
            }
        }

        return true;
    }

    /**
     * Creates the AppSdk on a new thread and returns at once. The thread sets mAppSdk and
     * publishes it as the appSdk parameter, and the listener reads the opt-out URL and status on
     * startup.
     */
    public void initializeNielsenLibrary(final Context appContext, final JSONObject json)
    {
        voLog.i(TAG, "<<<");

        IAppNotifier appSdkListener = new IAppNotifier()
        {
            @Override
            public void onAppSdkEvent(long timestamp, int eventCode, String eventMessage)
            {
                voLog.i(TAG, "Nielsen AppSdkEvent:" + "Timestamp(" + timestamp + "), Code(" + eventCode + "), Description(" + eventMessage+")");

                // 2001: SDK startup event
                if (mAppSdk != null && eventCode == 2001 && (mOptOutUrl == null || mOptOutUrl.isEmpty()))
                {
                    // Runs only while no opt-out URL is cached, so a URL already read through the
                    // userOptOutURLString action is kept.
                    mOptOutUrl = mAppSdk.userOptOutURLString();
                    voLog.i(TAG, "NielsenSDK EVENT_STARTUP, OptOutUrl: " + mOptOutUrl);

                    setParam("optOutURL", mOptOutUrl);

                    boolean isOptedOut = mAppSdk.getOptOutStatus();
                    voLog.i(TAG, "Opt-out status: " + isOptedOut);

                    setParam("isOptedOut", isOptedOut);
                }
            }
        };

        new Thread()
        {
            @Override
            public void run()
            {
                voLog.i(TAG, "before initializing Nielsen SDK");
                // mAppSdk is assigned here on the worker thread; until this line runs,
                // checkAppSdkInvalid sees null and every forwarder skips.
                mAppSdk = new AppSdk(appContext, json, appSdkListener);
                voLog.i(TAG, "after initializing Nielsen SDK");
                setParam("appSdk", mAppSdk);
                voLog.i(TAG, "after setting parameter appSdk");
            }
        }.start();

        voLog.i(TAG, ">>>");
    }

    @Override
    public boolean isSDKAvailable()
    {
        return isNielsenSDKAvailable();
    }

    /**
     * Only drops the references; this method calls neither end nor stop on the SDK.
     */
    @Override
    public boolean unInitializeJavaSDK()
    {
        mAppSdk = null;
        mOptOutUrl = null;
        return true;
    }

}
