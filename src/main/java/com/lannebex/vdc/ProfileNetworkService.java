/*
 * Carries out each network request the monitor asks for, one intent at a time on the IntentService
 * worker thread. The request is chosen by the integer "event_type" extra, and its inputs come from
 * the "event_param_*" extras. Login and config fetch hand a LoginTask or ConfigTask to
 * RetryPolicy. Logout, the profile set, get and prepared-body set, and the content report build a
 * URL from values in the ConfigStore held by the MonitorAgent singleton and post it through
 * NetworkUtils, waiting up to communicationDelay, which is reloaded at the start of each intent.
 * Results go back to the caller through the Messenger in the intent, via sendReply.
 */
package com.lannebex.vdc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.ConfigTask;
import app.monitor.EventLogger;
import app.monitor.NetworkUtils;
import app.monitor.LoginTask;
import app.monitor.RetryPolicy;
import app.monitor.XmlResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * Service that performs the monitor's network requests (login, logout, config fetch,
 * profile set and get, content reporting and domain lookup).
 * The action is selected by the "event_type" extra of the {@link Intent}; results are
 * sent back through the {@link Messenger} passed in the intent.
 */
public final class ProfileNetworkService extends IntentService {
    /**
     * Used as the worker thread name passed to IntentService, and as the tag for every Log call
     * here except the one in the domain lookup failure.
     */
    public static final String TAG = ProfileNetworkService.class.getSimpleName();
    /**
     * Reloaded from "delay_communication" at the start of every intent and passed to each
     * NetworkUtils post below.
     */
    public int communicationDelay;

    /**
     * IntentService needs a name for its worker thread. Queued intents are handled one after
     * another on that thread, so communicationDelay is never written by two intents at once.
     */
    public ProfileNetworkService() {
        super(TAG);
    }

    /**
     * Sends a reply through the given {@link Messenger}.
     *
     * @param replymsg Messenger that receives the reply
     * @param msgValue Value to send
     */
    public static void sendReply(Messenger replymsg, Object msgValue) {
        // A null messenger is only logged. Message.obtain takes a recycled message from the global
        // pool. A RemoteException raised when delivery fails is logged and swallowed, so the
        // calling branch carries on either way.
        if (replymsg != null) {
            Message msg = Message.obtain();
            msg.obj = msgValue;

            try {
                replymsg.send(msg);
            } catch (RemoteException ex) {
                Log.e(TAG, "Exception sending callback message from network service", ex);
            }
        } else {
            Log.e(TAG, "Messenger is null");
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

        int eventType;
        // These locals are reused by the branches for different extras. In login and logout the
        // first two hold the server URL and IP; in the content branch paramValue1 and paramValue3
        // hold stored server values instead.
        String paramValue1,//host url
                paramValue2,//host ip
                paramValue3,
                paramValue4,
                paramValue5,
                paramValue6,
                paramValue7,
                paramValue8,
                paramValue9,
                paramValue10;
        Messenger replymsg;
        Context mContext;
        String serverURL;
        String urlEnding;
        int statusCode;
        NetworkUtils.HttpResult httpResult;

        // The settings object is shared through the MonitorAgent singleton. The logout branch
        // writes into it, and most branches read server addresses from it as they stand when this
        // intent starts.
        ConfigStore mon = MonitorAgent.getInstance().settings;
        communicationDelay = mon.getInteger("delay_communication");

        // A missing extra gives -1, which reaches the default branch and is only logged.
        eventType = intent.getIntExtra("event_type", -1);
        switch (eventType) {
            // Login
            case 0:
                paramValue1 = intent.getStringExtra("event_param_server_url");
                paramValue2 = intent.getStringExtra("event_param_server_ip");
                paramValue3 = intent.getStringExtra("event_param_1");
                paramValue4 = intent.getStringExtra("event_param_2");
                paramValue5 = intent.getStringExtra("event_param_3");
                paramValue6 = intent.getStringExtra("event_param_4");
                paramValue7 = intent.getStringExtra("event_param_5");
                Boolean replace_ua = intent.getBooleanExtra("event_param_6", false);
                Boolean user_id = intent.getBooleanExtra("event_param_7", false);
                paramValue8 = intent.getStringExtra("event_param_8");
                paramValue9 = intent.getStringExtra("event_param_9");
                paramValue10 = intent.getStringExtra("event_param_10");
                // A missing "event_param_11" defaults to 0.
                long userExperience = intent.getLongExtra("event_param_11", 0);
                Boolean analytics = intent.getBooleanExtra("event_param_12", false);
                String appLovinId = intent.getStringExtra("event_param_13");
                replymsg = (Messenger) intent.getExtras().get("com.lannebex.vdc.EXTRA_MESSENGER");

                // With analytics off, the attempt limit handed to RetryPolicy is -1 instead of the
                // configured "attempts_max_login"; how that value is interpreted is decided inside
                // RetryPolicy.
                int attemptsLeft = analytics ? mon.getInteger("attempts_max_login").intValue() : -1;
                // The IP extra is passed ahead of the URL extra, and "event_param_13" is passed
                // ahead of "event_param_10", so the argument order differs from the extra
                // numbering.
                LoginTask loginTask = new LoginTask(this, paramValue2, paramValue1, mon, paramValue3, paramValue4,
                        paramValue5, paramValue6, paramValue7, replace_ua, user_id, paramValue8, paramValue9,
                        appLovinId, paramValue10, userExperience);

                // The retry result is cast to LoginResponse. Any other result type throws
                // ClassCastException on this worker thread, and then no reply is sent.
                XmlResponseParser.LoginResponse loginResponse = (XmlResponseParser.LoginResponse) new RetryPolicy(this.getApplicationContext()
                        , mon
                        , "login"
                        , mon.getLong("holdoff")
                        , mon.getLong("holdoff_limit")
                        , attemptsLeft)
                        .executeWithRetry(loginTask);

                sendReply(replymsg, loginResponse);

                break;
            // Logout
            case 1:
                paramValue1 = intent.getStringExtra("event_param_server_url");
                paramValue2 = intent.getStringExtra("event_param_server_ip");
                replymsg = (Messenger) intent.getExtras().get("com.lannebex.vdc.EXTRA_MESSENGER");
                StringBuilder reqUrl = new StringBuilder();
                String ipAddress;
                String respStr = "";

                // The address is chosen in this order: the IP extra, then the URL extra, then the
                // stored "monitor_server_ip". For example, an empty IP extra with URL extra "srv"
                // gives "srv".
                ipAddress = paramValue2;
                if (TextUtils.isEmpty(ipAddress)) {
                    if (TextUtils.isEmpty(paramValue1)) {
                        ipAddress = mon.getValue("monitor_server_ip");
                    } else {
                        ipAddress = paramValue1;
                    }
                }
                if (!NetworkUtils.hasScheme(ipAddress)) {
                    ipAddress = "http://" + ipAddress;
                }
                reqUrl.append(ipAddress);

                if (!ipAddress.endsWith("/")) {
                    reqUrl.append("/");
                }
                reqUrl.append("mirimon/cgi-bin/me.pl");

                reqUrl.append("?a=");
                reqUrl.append("logout");

                // If encoding fails, the whole "&m=" parameter is left out and the request is
                // still sent.
                try {
                    paramValue3 = MonitorUtils.urlEncode(mon.majorVersion);
                    reqUrl.append("&m=");
                    reqUrl.append(paramValue3);
                } catch (UnsupportedEncodingException ex) {
                    Log.e(TAG, "Error while encoding param 'serverId'", ex);
                }

                // Logout posts an empty form body; every parameter travels in the query string.
                httpResult = NetworkUtils.httpPost(reqUrl.toString(), communicationDelay, "", "application/x-www-form-urlencoded");
                statusCode = httpResult.statusCode;
                // A status code of -2 skips both the error log and the parse, so nothing is
                // recorded for it here.
                if (statusCode != -2) {
                    if (statusCode != 200) {
                        Log.e(TAG, "Bad HTTP answer: statusCode=" + statusCode);
                    } else {
                        // Get xml data if operation succeeded
                        XmlResponseParser.LogoutResponse logoutResponse;
                        logoutResponse = XmlResponseParser.parseLogoutResponse(
                                httpResult.body);
                        // The shared settings are touched only when the result is non-empty and
                        // success is set. settingsSource is cleared only when the monitor is
                        // enabled, and description only in debug mode.
                        if (!TextUtils.isEmpty(logoutResponse.result) && logoutResponse.success) {
                            if (mon.enabled) mon.settingsSource = "";
                            if (mon.debugMode) mon.description = "";
                        }
                    }
                }

                // respStr keeps its empty initial value, so the reply is "" whatever the HTTP
                // outcome. It marks that the logout finished, not whether it succeeded.
                sendReply(replymsg, respStr);

                break;
            // Config fetch
            case 3:
                paramValue1 = intent.getStringExtra("event_param_server_url");
                paramValue2 = intent.getStringExtra("event_param_server_ip");
                String configName = intent.getStringExtra("event_param_1");
                // runOnce defaults to true when the extra is absent.
                boolean runOnce = intent.getBooleanExtra("event_param_2", true);
                replymsg = (Messenger) intent.getExtras().get("com.lannebex.vdc.EXTRA_MESSENGER");
                ConfigTask configTask = new ConfigTask(this, paramValue2, paramValue1, mon, configName, runOnce);
                // Unlike login, the attempt limit here is the configured "attempts_max_login"
                // regardless of any flag. The result is cast to Integer before it is replied.
                Integer result = (Integer) new RetryPolicy(this.getApplicationContext()
                        , mon
                        , "config"
                        , mon.getLong("holdoff")
                        , mon.getLong("holdoff_limit")
                        , mon.getInteger("attempts_max_login"))
                        .executeWithRetry(configTask);
                sendReply(replymsg, result);

                break;
            // Profile set
            case 7:

                String key = intent.getStringExtra("event_param_1");
                String value = intent.getStringExtra("event_param_2");
                String setType = intent.getStringExtra("event_param_3");
                String type = intent.getStringExtra("event_param_4");
                String privacyType = intent.getStringExtra("event_param_5");
                paramValue6 = intent.getStringExtra("event_param_6");
                paramValue7 = intent.getStringExtra("event_param_7");

                // The context is used only for the EventLogger calls in this branch.
                mContext = this.getBaseContext();

                StringBuilder url = new StringBuilder();

                // The server is taken from "set_get_server" and falls back to "mds_server". When
                // both are empty the intent ends before any request is made.
                serverURL = mon.getValue("set_get_server");
                if (TextUtils.isEmpty(serverURL)) {
                    serverURL = mon.getValue("mds_server");
                }

                if (TextUtils.isEmpty(serverURL)) {
                    return;
                }

                if (!NetworkUtils.hasScheme(serverURL)) {
                    serverURL = mon.hasLoginScheme()
                            ? mon.loginScheme + "://" + serverURL
                            : "http://" + serverURL;
                }
                url.append(serverURL);

                // serverURL is non-empty here, so taking the last character cannot go out of
                // range. That character decides between "set/" and "/set/", so exactly one slash
                // separates the host part from the path.
                urlEnding = serverURL.substring(serverURL.length() - 1);

                if (urlEnding.equals("/")) {
                    url.append("set/");
                } else {
                    url.append("/set/");
                }

                // With user id "u1" and app id "a1" the URL becomes ".../set/u1/a1?set_type=...".
                // With only the user id it becomes ".../set/u1/?set_type=...". If a segment fails
                // to encode, that segment is dropped and the rest still follows.
                if (!TextUtils.isEmpty(paramValue6)) {
                    try {
                        url.append(MonitorUtils.urlEncode(paramValue6));
                        url.append("/");
                    } catch (UnsupportedEncodingException ex) {
                        Log.e(TAG, "Error while encoding param 'user_id'", ex);
                    }
                }

                if (!TextUtils.isEmpty(paramValue7)) {
                    try {
                        url.append(MonitorUtils.urlEncode(paramValue7));
                    } catch (UnsupportedEncodingException ex) {
                        Log.e(TAG, "Error while encoding param 'app_id'", ex);
                    }
                }

                // setType and privacyType are appended without URL encoding. A missing extra
                // appears as the text "null", which is how StringBuilder appends a null String.
                url.append("?set_type=");
                url.append(setType);
                url.append("&privacy_type=");
                url.append(privacyType);

                // If a put fails, the error is logged and the object is still posted with whatever
                // fields were set before it.
                JSONObject reqObj = new JSONObject();

                try {
                    reqObj.put("key", key);
                    reqObj.put("value", value);
                    reqObj.put("type", type);
                } catch (Exception ex) {
                    Log.e(TAG, "Error in profileSet method", ex);
                }

                // Logs the full URL and the JSON body before posting.
                EventLogger.logComms(mContext, mon,
                        "Set profile request to "
                                + mon.getValue("set_get_server"),
                        new String[]{url.toString(), "JSON: " + reqObj.toString()});

                // No reply is sent for a profile set; the outcome appears only in the logs.
                httpResult = NetworkUtils.httpPost(url.toString(), communicationDelay, reqObj.toString(), "application/json");

                statusCode = httpResult.statusCode;
                if (statusCode != -2) {
                    if (statusCode == 200) {
                        EventLogger.logComms(mContext, mon,
                                "Set profile successful", null);
                    } else {
                        Log.e(TAG, "Bad HTTP answer: statusCode=" + statusCode);
                    }
                }

                break;

            // Profile get
            case 8:
                String keyGet = intent.getStringExtra("event_param_1");
                String userIdGet = intent.getStringExtra("event_param_2");
                String appIdGet = intent.getStringExtra("event_param_3");
                replymsg = (Messenger) intent.getExtras().get("com.lannebex.vdc.EXTRA_MESSENGER");
                mContext = this.getBaseContext();

                // When "set_get_active" is off this branch does nothing, and no reply reaches the
                // messenger. The same holds for the early return below when no server is
                // configured.
                if (mon.getBoolean("set_get_active")) {
                    StringBuilder urlGet = new StringBuilder();
                    serverURL = mon.getValue("set_get_server");

                    if (TextUtils.isEmpty(serverURL)) {
                        serverURL = mon.getValue("mds_server");
                    }

                    if (TextUtils.isEmpty(serverURL)) {
                        return;
                    }
                    if (!NetworkUtils.hasScheme(serverURL)) {
                        serverURL = mon.hasLoginScheme()
                                ? mon.loginScheme + "://" + serverURL
                                : "http://" + serverURL;
                    }
                    urlGet.append(serverURL);

                    urlEnding = serverURL.substring(serverURL.length() - 1);
                    if (urlEnding.equals("/")) {
                        urlGet.append("get/");
                    } else {
                        urlGet.append("/get/");
                    }

                    // With user "u1", app "a1" and key "k" the path becomes ".../get/u1/a1/k".
                    // Unlike the set branch, the app id segment here also gets a trailing slash.
                    if (!TextUtils.isEmpty(userIdGet)) {
                        try {
                            urlGet.append(MonitorUtils.urlEncode(userIdGet));
                            urlGet.append("/");
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, "Error while encoding param 'user_id'", ex);
                        }
                    }

                    if (!TextUtils.isEmpty(appIdGet)) {
                        try {
                            urlGet.append(MonitorUtils.urlEncode(appIdGet));
                            urlGet.append("/");
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, "Error while encoding param 'app_id'", ex);
                        }
                    }

                    if (!TextUtils.isEmpty(keyGet)) {
                        try {
                            urlGet.append(MonitorUtils.urlEncode(keyGet));
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, "Error while encoding param 'setType'", ex);
                        }
                    }

                    EventLogger.logComms(mContext, mon,
                            "Get profile request to "
                                    + mon.getValue("set_get_server"),
                            new String[]{urlGet.toString()});

                    // The reply depends on the status. -2 replies null. Any other non-200 status,
                    // or a body that fails to parse, replies this object with flagged false.
                    // Otherwise flagged follows whether value is non-null.
                    Monitor.ProfileGetResponse getRespValue = new Monitor.ProfileGetResponse();

                    // The get is sent as a POST with an empty body; the user, app and key are
                    // carried only in the path.
                    NetworkUtils.HttpResult getResultValue = NetworkUtils.httpPost(urlGet.toString(), communicationDelay, "", "application/json");

                    statusCode = getResultValue.statusCode;
                    if (statusCode != -2) {
                        if (statusCode == 200) {
                            // Get json data
                            try {
                                // optString and optLong return "" and 0 for missing keys instead
                                // of throwing. Only a body that is not a JSON object reaches the
                                // catch, and any fields set before that point stay on the
                                // response.
                                JSONObject jsonObject = new JSONObject(getResultValue.body);
                                getRespValue.setAppId(jsonObject.optString("appId"));
                                getRespValue.setKey(jsonObject.optString("key"));
                                getRespValue.setValue(jsonObject.optString("value"));
                                getRespValue.setType(jsonObject.optString("type"));
                                getRespValue.setLastModified(jsonObject.optLong("lastModified"));

                                if (getRespValue.getValue() != null)
                                    getRespValue.flagged = true;
                                else
                                    getRespValue.flagged = false;

                            } catch (Exception ex) {
                                Log.e(TAG, "Error parse Get profile response json", ex);
                                getRespValue.flagged = false;
                            }

                            if (getRespValue.flagged == true) {
                                EventLogger.logComms(mContext, mon,
                                        "Profile get successful",
                                        new String[]{"key=" + getRespValue.getKey(), "value=" + getRespValue.getValue()});
                            }

                        } else {
                            Log.e(TAG, "Bad HTTP answer: statusCode=" + statusCode);
                            getRespValue.flagged = false;
                        }
                    } else {
                        getRespValue = null;
                    }

                    sendReply(replymsg, getRespValue);

                }
                break;

            // Profile set with a prepared request body
            case 9:

                // Builds the URL by the same rules as the profile set branch, but the JSON body
                // arrives ready-made in "event_param_1" and is posted unchanged. Extras 2 and 3
                // fill set_type and privacy_type, and extras 4 and 5 fill the user and app path
                // segments.
                String profileBody = intent.getStringExtra("event_param_1");
                paramValue2 = intent.getStringExtra("event_param_2");
                paramValue3 = intent.getStringExtra("event_param_3");
                paramValue4 = intent.getStringExtra("event_param_4");
                paramValue5 = intent.getStringExtra("event_param_5");

                mContext = this.getBaseContext();

                // Unlike the profile set branch, this one is gated on "set_get_active".
                if (mon.getBoolean("set_get_active")) {
                    StringBuilder urlBody = new StringBuilder();
                    serverURL = mon.getValue("set_get_server");
                    if (TextUtils.isEmpty(serverURL)) {
                        serverURL = mon.getValue("mds_server");
                    }

                    if (TextUtils.isEmpty(serverURL)) {
                        return;
                    }

                    if (!NetworkUtils.hasScheme(serverURL)) {
                        serverURL = mon.hasLoginScheme()
                                ? mon.loginScheme + "://" + serverURL
                                : "http://" + serverURL;
                    }
                    urlBody.append(serverURL);

                    urlEnding = serverURL.substring(serverURL.length() - 1);

                    if (urlEnding.equals("/")) {
                        urlBody.append("set/");
                    } else {
                        urlBody.append("/set/");
                    }

                    if (!TextUtils.isEmpty(paramValue4)) {
                        try {
                            urlBody.append(MonitorUtils.urlEncode(paramValue4));
                            urlBody.append("/");
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, "Error while encoding param 'user_id'", ex);
                        }
                    }

                    if (!TextUtils.isEmpty(paramValue5)) {
                        try {
                            urlBody.append(MonitorUtils.urlEncode(paramValue5));
                        } catch (UnsupportedEncodingException ex) {
                            Log.e(TAG, "Error while encoding param 'app_id'", ex);
                        }
                    }

                    urlBody.append("?set_type=");
                    urlBody.append(paramValue2);
                    urlBody.append("&privacy_type=");
                    urlBody.append(paramValue3);

                    EventLogger.logComms(mContext, mon,
                            "Set profile request to "
                                    + mon.getValue("set_get_server"),
                            new String[]{urlBody.toString(), "JSON: " + profileBody});

                    // As with the other profile set, nothing is replied; the result is only
                    // logged.
                    httpResult = NetworkUtils.httpPost(urlBody.toString(), communicationDelay, profileBody, "application/json");

                    statusCode = httpResult.statusCode;
                    if (statusCode != -2) {
                        if (statusCode == 200) {

                            EventLogger.logComms(mContext, mon,
                                    "Set profile successful", null);

                        } else {
                            Log.e(TAG, "Bad HTTP answer: statusCode=" + statusCode);
                        }
                    }
                }
                break;
            // Domain value of a host's address
            case 10:
                long domain;
                paramValue1 = intent.getStringExtra("event_param_1");
                replymsg = (Messenger) intent.getExtras().get("com.lannebex.vdc.EXTRA_MESSENGER");

                // getByName either parses a literal address or resolves a host name. The textual
                // address it yields is then passed to MonitorUtils.ipToLong. A resolution failure
                // replies 0.
                try {
                    domain = MonitorUtils.ipToLong(InetAddress.getByName(paramValue1).getHostAddress());
                } catch (UnknownHostException ex) {
                    Log.e("MonitorUtils", "Can not get domain from ip address");
                    domain = 0;
                }
                // domain is autoboxed to a Long in Message.obj.
                sendReply(replymsg, domain);
                break;
            // Send content
            case 11:
                // A mediaType of 0, which is also the default, omits the type parameter. fnv
                // defaults to 0 and is always sent.
                int mediaType = intent.getIntExtra("event_param_1", 0);
                long fnv = intent.getLongExtra("event_param_2", 0);
                String contentUrl = intent.getStringExtra("event_param_3");
                String contentFnv = "fnv";
                String content = "content";
                String httpFile = "mirimon/cgi-bin/devicestring.cgi";
                mContext = this.getBaseContext();
                StringBuilder buffer = new StringBuilder();

                // A non-empty "monitor_server_ip" overrides "monitor_server".
                paramValue1 = mon.getValue("monitor_server");
                paramValue3 = mon.getValue("monitor_server_ip");
                if (!TextUtils.isEmpty(paramValue3)) {
                    // If IP address is specified switch to it
                    paramValue1 = paramValue3;
                }

                if (!NetworkUtils.hasScheme(paramValue1)) {
                    paramValue1 = "http://" + paramValue1;
                }

                buffer.append(paramValue1);

                if (!paramValue1.endsWith("/")) {
                    buffer.append("/");
                }
                buffer.append(httpFile);
                buffer.append("?");

                String me2 = mon.majorVersion;

                if (!TextUtils.isEmpty(me2)) {
                    try {
                        String me;
                        me = MonitorUtils.urlEncode(me2);
                        buffer.append("me=");
                        buffer.append(me);
                        buffer.append("&");
                    } catch (UnsupportedEncodingException ex) {
                        Log.e(TAG, "Error while encoding param 'meId'", ex);
                    }
                }

                // If mediaType is 0 skip it
                if (mediaType != 0) {
                    buffer.append("type=");
                    buffer.append(mediaType);
                    buffer.append("&");
                }

                buffer.append(contentFnv);
                buffer.append("=");
                buffer.append(fnv);
                buffer.append("&");

                if (!TextUtils.isEmpty(contentUrl)) {
                    try {
                        String encodedTitle;
                        encodedTitle = MonitorUtils.urlEncode(contentUrl);
                        buffer.append(content);
                        buffer.append("=");
                        buffer.append(encodedTitle);
                        buffer.append("&");
                    } catch (UnsupportedEncodingException ex) {
                        Log.e(TAG, "Error while encoding param 'content'", ex);
                    }
                }

                // Each parameter is appended with a trailing '&', so the last separator is trimmed
                // here. For example, majorVersion "7", mediaType 0, fnv 42 and no content URL give
                // "...devicestring.cgi?me=7&fnv=42&", which becomes "...?me=7&fnv=42".
                if (buffer.charAt(buffer.length() - 1) == '?'
                        || buffer.charAt(buffer.length() - 1) == '&') {
                    buffer.deleteCharAt(buffer.length() - 1);
                }

                EventLogger.logComms(mContext, mon,
                        "Send content request", new String[]{buffer.toString()});

                // The content report posts an empty form body. No reply is sent; only the logs
                // record the outcome.
                httpResult = NetworkUtils.httpPost(buffer.toString(), communicationDelay, "", "application/x-www-form-urlencoded");

                statusCode = httpResult.statusCode;
                if (statusCode != -2) {
                    if (statusCode == 200) {
                        EventLogger.logComms(mContext, mon,
                                "Send content successful", null);
                    } else {
                        Log.e(TAG, "Bad HTTP answer: statusCode=" + statusCode);
                    }
                }
                break;
            // Post guid and auth token, reply with the JSON answer
            case 12:
                replymsg = (Messenger) intent.getExtras().get("com.lannebex.vdc.EXTRA_MESSENGER");
                String guid = intent.getStringExtra("event_param_1");
                String authToken = intent.getStringExtra("event_param_2");
                // The guid is appended to the base URL from "event_param_3" as is, with no
                // encoding and no separator.
                String requestUrl = intent.getStringExtra("event_param_3") + guid;

                JSONObject sendJson = new JSONObject();
                JSONObject responseJson = null;
                NetworkUtils.HttpResult httpResult1 = null;
                boolean requestFailed = false;

                // The JSON body carries authToken, guid and a "Content-Type" entry as ordinary
                // fields, and httpPostJson sends it.
                try {
                    sendJson.put("authToken", authToken);
                    sendJson.put("guid", guid);
                    sendJson.put("Content-Type", "application/json");
                    httpResult1 = NetworkUtils.httpPostJson(requestUrl, sendJson, communicationDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The request object is sent back when the request could not be made
                    responseJson = sendJson;
                    requestFailed = true;
                }

                // On a 200 status the reply is the parsed body. Otherwise it is an object whose
                // "statusCode" is "HTTP ERROR n"; for example, a 404 becomes "HTTP ERROR 404". A
                // 200 body that is not a JSON object leaves the reply null.
                if (!requestFailed) {
                    try {
                        if (httpResult1.statusCode == 200) {
                            responseJson = new JSONObject(httpResult1.body);
                        } else {
                            responseJson = new JSONObject();
                            responseJson.put("statusCode", "HTTP ERROR " + httpResult1.statusCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                sendReply(replymsg, responseJson);
                break;
            default:
                // No reply is sent for an unknown type, so a caller waiting on its messenger
                // receives nothing.
                Log.e(TAG, "Unsupported event type " + eventType);
                break;
        }
    }

}
