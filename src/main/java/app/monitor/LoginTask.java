package app.monitor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.util.Utils;

import com.lannebex.vdc.AESCryptoUtils;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.MonitorUtils;
import com.lannebex.vdc.ProfileNetworkService;
import com.lannebex.vdc.StoreFile;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * One login attempt run by a retry loop; each attempt rebuilds the whole login URL from the fields
 * captured at construction.
 */
public class LoginTask implements RetryPolicy.RetryAttempt {
    public final ProfileNetworkService service;
    public final String serverIp;
    public final String serverUrl;
    public final ConfigStore config;
    public final String sessionId;
    public final String playerType;
    public final String playerVersion;
    public final String appVersion;
    public final String userId;
    public final boolean useSavedUserId;
    public final boolean useSavedSid;
    public final String appId;
    public final String userType;
    public final String gdprConsent;
    public final String meId;
    public final long startTime;

    public LoginTask(ProfileNetworkService service,
                      String serverIp,
                      String serverUrl,
                      ConfigStore config,
                      String sessionId,
                      String playerType,
                      String playerVersion,
                      String appVersion,
                      String userId,
                      boolean useSavedUserId,
                      boolean useSavedSid,
                      String appId,
                      String userType,
                      String gdprConsent,
                      String meId,
                      long startTime) {
        this.service = service;
        this.serverIp = serverIp;
        this.serverUrl = serverUrl;
        this.config = config;
        this.sessionId = sessionId;
        this.playerType = playerType;
        this.playerVersion = playerVersion;
        this.appVersion = appVersion;
        this.userId = userId;
        this.useSavedUserId = useSavedUserId;
        this.useSavedSid = useSavedSid;
        this.appId = appId;
        this.userType = userType;
        this.gdprConsent = gdprConsent;
        this.meId = meId;
        this.startTime = startTime;
    }

    @Override
    public Object attempt() {
        Context context = service.getBaseContext();

        XmlResponseParser.LoginResponse result = new XmlResponseParser.LoginResponse();

        StringBuilder loginUrl = new StringBuilder();
        String baseUrl;
        // Base address precedence is serverUrl, then serverIp, then the stored monitor_server_ip
        // value.
        if (!TextUtils.isEmpty(serverUrl)) {
            baseUrl = serverUrl;
        } else if (!TextUtils.isEmpty(serverIp)) {
            baseUrl = serverIp;
        } else {
            baseUrl = config.getValue("monitor_server_ip");
            // The returned value is discarded.
            config.getValue("monitor_server");
        }
        if (!NetworkUtils.hasScheme(baseUrl)) {
            baseUrl = Utils.concatPair("http://", baseUrl);
        }
        loginUrl.append(baseUrl);
        // Adds the separator only when missing, so "host/" and "host" both yield
        // "host/mirimon/...".
        if (!baseUrl.endsWith("/")) {
            loginUrl.append("/");
        }
        Utils.appendFourStrings(loginUrl, "mirimon/cgi-bin/me.pl", "?a=", "login", "&type=");
        loginUrl.append("multiscreen");

        // sid is only considered when a session id was given; useSavedSid sends the stored
        // description instead, and an empty stored value sends no sid.
        if (!TextUtils.isEmpty(sessionId)) {
            if (useSavedSid) {
                String description = config.description;
                if (!TextUtils.isEmpty(description)) {
                    try {
                        String sidEncoded = MonitorUtils.urlEncode(description);
                        loginUrl.append("&");
                        loginUrl.append("sid=");
                        loginUrl.append(sidEncoded);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(ProfileNetworkService.TAG, "Error while encoding param 'sid'", e);
                    }
                }
            } else {
                // Clears the stored description before sending the fresh session id.
                config.description = "";
                try {
                    String sidEncoded = MonitorUtils.urlEncode(sessionId);
                    loginUrl.append("&");
                    loginUrl.append("sid=");
                    loginUrl.append(sidEncoded);
                } catch (UnsupportedEncodingException e) {
                    Log.e(ProfileNetworkService.TAG, "Error while encoding param 'sid'", e);
                }
            }
        }

        // Any failure here leaves serial out of the URL; the login still proceeds.
        try {
            StoreFile storeFile = new StoreFile(MonitorAgent.storeFilePath);
            StringBuilder privacyKey = new StringBuilder();

            StoreFile.StoreFileErrorCode status = storeFile.readPrivacyKey(privacyKey);

            byte[] aeskey = Base64.encode((AESCryptoUtils.getKey()).getBytes(), Base64.NO_WRAP);
            // result1 is never read.
            boolean result1 = privacyKey.toString().equals(new String(aeskey));

            // Without the privacy key the attempt ends early and returns an unsuccessful response
            // with no request made.
            if (status != StoreFile.StoreFileErrorCode.Success) {
                Log.e("pk ", "retrieval failed");
                return result;
            }

            byte[] decodedKey = null;

            decodedKey = Base64.decode(privacyKey.toString().getBytes(), Base64.NO_WRAP);
            // Clears the key text and, below, zeroes the decoded key bytes once the cipher has
            // been built, so they do not linger in memory.
            privacyKey.setLength(0);
            AESCryptoUtils aesCryptoUtilsIns = null;
            aesCryptoUtilsIns = new AESCryptoUtils(decodedKey, AESCryptoUtils.getIV().getBytes());
            Arrays.fill(decodedKey, (byte) 0);

            String serial = MonitorUtils.getDeviceId(context);
            String serialEncoded = aesCryptoUtilsIns.encode(serial);
            serialEncoded = MonitorUtils.urlEncode(serialEncoded);
            loginUrl.append("&");
            loginUrl.append("serial=");
            loginUrl.append(serialEncoded);
        } catch (Exception e) {
            String exceptionName = "GenericException";
            if (e instanceof UnsupportedEncodingException) {
                exceptionName = "UnsupportedEncodingException";
            }
            Log.e(ProfileNetworkService.TAG, "Error while encoding param 'serial', exception was: " + exceptionName, e);
        }


        try {
            String agentVersion = MonitorUtils.getAgentVersion();
            agentVersion = MonitorUtils.urlEncode(agentVersion);
            loginUrl.append("&");
            loginUrl.append("agent_version=");
            loginUrl.append(agentVersion);
        } catch (UnsupportedEncodingException e) {
            Log.e(ProfileNetworkService.TAG, "Error while encoding param 'agent_version'", e);
        }


        String softwarevsn = Build.VERSION.RELEASE;
        loginUrl.append("&");
        loginUrl.append("softwarevsn=");
        loginUrl.append(MonitorUtils.parseVersion(softwarevsn, MonitorUtils.VersionLevel.APPLICATION));

        try {
            String manufacturer = MonitorUtils.urlEncode(Build.MANUFACTURER);
            loginUrl.append("&");
            loginUrl.append("manufacturer=");
            loginUrl.append(manufacturer);
        } catch (UnsupportedEncodingException e) {
            Log.e(ProfileNetworkService.TAG, "Error while encoding param 'manufacturer'", e);
        }

        try {
            String model = MonitorUtils.urlEncode(Build.MODEL);
            loginUrl.append("&");
            loginUrl.append("model=");
            loginUrl.append(model);
        } catch (UnsupportedEncodingException e) {
            Log.e(ProfileNetworkService.TAG, "Error while encoding param 'model'", e);
        }


        // The ME parameter is always sent; on an encoding error the unencoded value is used
        String meIdEncoded = meId;
        // With no meId supplied, the value read by readIuid is sent instead.
        if (TextUtils.isEmpty(meId)) {
            try {
                MonitorAgent agent = MonitorAgent.getInstance();
                String iuid = agent.readIuid();
                meIdEncoded = MonitorUtils.urlEncode(iuid);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'ME'", e);
            }
        } else {
            try {
                meIdEncoded = MonitorUtils.urlEncode(meId);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'ME'", e);
            }
        }
        loginUrl.append("&");
        loginUrl.append("ME=");
        loginUrl.append(meIdEncoded);


        // MAC is sent encrypted with the same stored key; all zeros is sent unless
        // mac_address_active is set.
        try {
            String mac = "00:00:00:00:00:00";
            if (config.getBoolean("mac_address_active")) {
                mac = MonitorUtils.getMacAddress(context);
            }
            StoreFile storeFile = new StoreFile(MonitorAgent.storeFilePath);
            StringBuilder privacyKey = new StringBuilder();

            StoreFile.StoreFileErrorCode status = storeFile.readPrivacyKey(privacyKey);

            byte[] aeskey = Base64.encode((AESCryptoUtils.getKey()).getBytes(), Base64.NO_WRAP);
            boolean result1 = privacyKey.toString().equals(new String(aeskey));

            // Same early return as for serial: a missing key aborts the whole login.
            if (status != StoreFile.StoreFileErrorCode.Success) {
                Log.e("pk ", "retrieval failed");
                return result;
            }

            byte[] decodedKey = null;

            decodedKey = Base64.decode(privacyKey.toString().getBytes(), Base64.NO_WRAP);
            privacyKey.setLength(0);
            AESCryptoUtils aesCryptoUtilsIns = null;
            aesCryptoUtilsIns = new AESCryptoUtils(decodedKey, AESCryptoUtils.getIV().getBytes());
            Arrays.fill(decodedKey, (byte) 0);

            String macEncoded = aesCryptoUtilsIns.encode(mac);
            macEncoded = MonitorUtils.urlEncode(macEncoded);
            loginUrl.append("&");
            loginUrl.append("MAC=");
            loginUrl.append(macEncoded);
        } catch (Exception e) {
            String exceptionName = "GenericException";
            if (e instanceof UnsupportedEncodingException) {
                exceptionName = "UnsupportedEncodingException";
            }
            Log.e(ProfileNetworkService.TAG, "Error while encoding param 'serial', exception was: " + exceptionName, e);
        }

        String osVersion = Build.VERSION.RELEASE;
        try {
            String osVer = MonitorUtils.urlEncode(osVersion);
            loginUrl.append("&");
            loginUrl.append("os_version=");
            loginUrl.append(osVer);
        } catch (UnsupportedEncodingException e) {
            Log.e(ProfileNetworkService.TAG, "Error while encoding param 'os_version'", e);
        }

        if (!TextUtils.isEmpty(playerType)) {
            try {
                String playerTypeEncoded = MonitorUtils.urlEncode(playerType);
                loginUrl.append("&");
                loginUrl.append("player_type=");
                loginUrl.append(playerTypeEncoded);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'player_type'", e);
            }
        }

        if (!TextUtils.isEmpty(playerVersion)) {
            try {
                String playerVer = MonitorUtils.urlEncode(playerVersion);
                loginUrl.append("&");
                loginUrl.append("player_version=");
                loginUrl.append(playerVer);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'player_version'", e);
            }
        }

        if (!TextUtils.isEmpty(appVersion)) {
            try {
                String appVer = MonitorUtils.urlEncode(appVersion);
                loginUrl.append("&");
                loginUrl.append("app_version=");
                loginUrl.append(appVer);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'app_version'", e);
            }
        }

        // As with sid, useSavedUserId sends the stored settingsSource and sends no user_id when
        // that is empty; otherwise the stored value is cleared and userId is sent.
        if (!TextUtils.isEmpty(userId)) {
            try {
                String user;
                if (useSavedUserId) {
                    String settingsSource = config.settingsSource;
                    if (!TextUtils.isEmpty(settingsSource)) {
                        user = settingsSource;
                        user = MonitorUtils.urlEncode(user);
                        loginUrl.append("&");
                        loginUrl.append("user_id=");
                        loginUrl.append(user);
                    }
                } else {
                    config.settingsSource = "";
                    user = MonitorUtils.urlEncode(userId);
                    loginUrl.append("&");
                    loginUrl.append("user_id=");
                    loginUrl.append(user);
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'user_id'", e);
            }
        }

        if (!TextUtils.isEmpty(appId)) {
            try {
                String appIdEncoded = MonitorUtils.urlEncode(appId);
                loginUrl.append("&");
                loginUrl.append("app_id=");
                loginUrl.append(appIdEncoded);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'app_id'", e);
            }
        }

        if (!TextUtils.isEmpty(userType)) {
            try {
                String userTypeEncoded = MonitorUtils.urlEncode(userType);
                loginUrl.append("&");
                loginUrl.append("user_type=");
                loginUrl.append(userTypeEncoded);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'user_type'", e);
            }
        }

        if (!TextUtils.isEmpty(gdprConsent)) {
            try {
                String gdprEncoded = MonitorUtils.urlEncode(gdprConsent);
                loginUrl.append("&");
                loginUrl.append("gdpr_consent=");
                loginUrl.append(gdprEncoded);
            } catch (UnsupportedEncodingException e) {
                Log.e(ProfileNetworkService.TAG, "Error while encoding param 'gdpr_consent'", e);
            }
        }

        try {
            String osEncoded = MonitorUtils.urlEncode("Android");
            loginUrl.append("&");
            loginUrl.append("os=");
            loginUrl.append(osEncoded);
        } catch (UnsupportedEncodingException e) {
            Log.e(ProfileNetworkService.TAG, "Error while encoding param OS Android", e);
        }

        EventLogger.logComms(context, config,
                Utils.newBuilderWithString("Logging in to ").append(config.getValue("monitor_server"))
                        .append(" (").append(config.getValue("monitor_server_ip")).append(")")
                        .toString(),
                loginUrl.toString());
        // The form content type is passed although the request is a GET with all parameters in the
        // query string.
        NetworkUtils.HttpResult httpResult = NetworkUtils.httpGet(loginUrl.toString(),
                service.communicationDelay, "application/x-www-form-urlencoded");

        if (httpResult.statusCode != 200) {
            result.success = false;
        } else {
            result = XmlResponseParser.parseLoginResponse(httpResult.body);

            if (!TextUtils.isEmpty(result.result) && result.success) {
                // The returned id is stored for later use by the agent.
                config.majorVersion = result.id;

                EventLogger.logComms(context, config,
                        "Log in successful",
                        Utils.newBuilderWithString("meid=").append(result.id).toString(),
                        Utils.newBuilderWithString("ip=").append(MonitorUtils.getIpAddress()).toString());
            } else {
                result.success = false;
            }
        }
        return result;
    }

    @Override
    public boolean shouldRetry(int retryCount, Object result) {
        boolean loginFailed = !((XmlResponseParser.LoginResponse) result).success;
        if (loginFailed) {
            MonitorAgent agent = MonitorAgent.getInstance();
            loginFailed = agent.getLoginManager().canRetry();
        }
        return loginFailed;
    }
}
