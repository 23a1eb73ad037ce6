package com.lannebex.vdc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.EventDatabase;
import app.monitor.EventDispatcher;
import app.monitor.EventLogger;
import app.monitor.NetworkUtils;
import app.monitor.PrefsStore;
import app.monitor.XmlResponseParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MonitorLogin {
    public static final String TAG = MonitorLogin.class.getSimpleName();
    public static final String stepsTag = TAG + "Steps";

    public Context context;
    public MonitorAgent agent;
    public Handler handler;

    public String userName;
    public String deviceId;
    public String clientId;
    public String appId;
    public String password;
    public Boolean encryptPassword;
    public Boolean encryptUserName;
    public String tokenType;
    public String sessionId;
    public String hardwareId;
    public String serialNumber;
    public Long operatorCode;

    public ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public Lock readLock = rwLock.readLock();
    public Lock writeLock = rwLock.writeLock();

    public List serverHistory;
    public boolean loggingOut = false;

    public enum LoginState {
        LOGGED_OUT(0),
        ATTEMPTING_LOGON(1),
        LOGGED_IN(2),
        ATTEMPTING_LOGOUT(3);

        public final int code;
        LoginState(int code) {
            this.code = code;
        }
    };

    public enum LoginAction {
        LOGIN(0),
        LOGOUT(1),
        NONE(2),
        ERROR(3),
        DELAY(4),
        DONE(5),
        RELOGIN(6),
        FALLBACK(7);

        LoginAction(int code) {
        }
    };

    public enum LoginStimulus {
        LOGIN_REQ(0),
        LOGOUT_REQ(1),
        LOGIN_SUCCESS(2),
        LOGIN_FAILURE(3),
        RELOGIN_REQ(4),
        CHANGE_SERVER_REQ(5),
        FALLBACK_SERVER_REQ(6);

        public final int code;
        LoginStimulus(int code) {
            this.code = code;
        }
    };

    /**
     * Rows are the current state and columns the stimulus, both in enum code order. An entry is
     * the next state; actionTable holds the action at the same position, and the two tables must
     * be edited together.
     */
    public static final LoginState[][] stateTable = {
            //State/Stimuli: LOGIN_REQ            LOGOUT_REQ         LOGIN_SUCCESS       LOGIN_FAILURE      RELOGIN_REQ          CHANGE_SERVER         FALLBACK_SERVER
            /*LOGGED_OUT*/         {LoginState.ATTEMPTING_LOGON, LoginState.LOGGED_OUT, LoginState.LOGGED_IN, LoginState.LOGGED_OUT,       LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON},
            /*ATTEMPTING_LOGON*/   {LoginState.ATTEMPTING_LOGON, LoginState.LOGGED_OUT, LoginState.LOGGED_IN, LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON},
            /*LOGGED_IN*/          {LoginState.ATTEMPTING_LOGON, LoginState.LOGGED_OUT, LoginState.LOGGED_IN, LoginState.LOGGED_OUT,       LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON, LoginState.ATTEMPTING_LOGON},
    };

    /**
     * Same layout as stateTable. The action chosen here decides what requestStatus does; DONE is
     * reached only by a LOGIN_SUCCESS that arrives while a logon is being attempted.
     */
    public static final LoginAction[][] actionTable = {
            //State/Stimuli: LOGIN_REQ            LOGOUT_REQ         LOGIN_SUCCESS       LOGIN_FAILURE      RELOGIN_REQ          CHANGE_SERVER             FALLBACK_SERVER
            /*LOGGED_OUT*/         {LoginAction.LOGIN,   LoginAction.NONE,   LoginAction.NONE,  LoginAction.NONE,  LoginAction.RELOGIN, LoginAction.LOGIN,   LoginAction.FALLBACK},
            /*ATTEMPTING_LOGON*/   {LoginAction.DELAY,   LoginAction.LOGOUT, LoginAction.DONE,  LoginAction.DELAY, LoginAction.RELOGIN, LoginAction.RELOGIN, LoginAction.FALLBACK},
            /*LOGGED_IN*/          {LoginAction.RELOGIN, LoginAction.LOGOUT, LoginAction.ERROR, LoginAction.NONE,  LoginAction.RELOGIN, LoginAction.RELOGIN, LoginAction.FALLBACK},
    };

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    public MonitorLogin(MonitorAgent agent) {
        this.state = LoginState.LOGGED_OUT;
        this.agent = agent;
        try {
            writeLock.lock();
            this.serverHistory = new ArrayList<>();
        } finally {
            writeLock.unlock();
        }
        HandlerThread ht = new HandlerThread("HandlerThread");
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    public void login(ConfigStore config, String userName, String deviceId, String clientId,
                      String appId, String password, Boolean encryptPassword,
                      Boolean encryptUserName, String tokenType, String sessionId,
                      String hardwareId, String serialNumber, Long operatorCode) {
        // An existing session is closed first. When the current server has a URL, the logout uses
        // a copy of the settings that points at that server rather than at the configured one.
        if (isLoggedIn()) {
            if (TextUtils.isEmpty(getCurrentServer().serverUrl)) {
                logout(config);
            } else {
                ConfigStore newSettings = new ConfigStore(config);
                newSettings.setValue("monitor_server", getCurrentServer().serverUrl);
                newSettings.setValue("monitor_server_ip", getCurrentServer().serverIp);
                logout(newSettings);
            }
        } else {
            RequestQueue.getInstance().requests.clear();
        }
        // The flag is cleared here, after the logout call above has set it. The LOGOUT_REQ posted
        // by logout still runs first on the handler thread, so it is handled before the new login.
        loggingOut = false;

        this.userName = userName;
        this.deviceId = deviceId;
        this.clientId = clientId;
        this.appId = appId;
        this.password = password;
        this.encryptPassword = encryptPassword;
        this.encryptUserName = encryptUserName;
        this.tokenType = tokenType;
        this.sessionId = sessionId;
        this.hardwareId = hardwareId;
        this.serialNumber = serialNumber;
        this.operatorCode = operatorCode;

        // The history is cleared under the write lock so that readers on the handler thread never
        // see it part-way through the change.
        try {
            writeLock.lock();
            this.serverHistory.clear();
        } finally {
            writeLock.unlock();
        }

        // The login runs on the handler thread, which is also where the posted logout runs, so the
        // two are processed in the order they were posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLogin(new ServerAddress(config.getValue("monitor_server"),
                        config.getValue("monitor_server_ip")));
            }
        });
    }

    // resolves the server IP if only the URL is known and starts the login
    public void requestLogin(ServerAddress address) {
        resolveServerIp(address);
        requestStatus(LoginStimulus.LOGIN_REQ, address);
    }

    /**
     * The settings are changed and the request queue is cleared right away, while the LOGOUT_REQ
     * itself runs later on the handler thread. The return value is always OK.
     */
    public Monitor.Status logout(final ConfigStore config) {
        EventLogger.logEvent(context, config, "Logout");

        handler.post(new Runnable() {
            @Override
            public void run() {
                requestStatus(LoginStimulus.LOGOUT_REQ, getCurrentServer());
            }
        });

        loggingOut = true;
        RequestQueue.getInstance().requests.clear();
        config.loginScheme = null;
        return Monitor.Status.OK;
    }

    public LoginState state;

    public LoginAction transition(LoginStimulus stimuli) {
        // Both tables are indexed by the enum codes, so each code must equal its row or column
        // position; there is no row for ATTEMPTING_LOGOUT (code 3), so a transition from that
        // state would throw ArrayIndexOutOfBoundsException.
        LoginAction action = actionTable[state.code][stimuli.code];
        // The action is read before the state changes, so it always belongs to the state the
        // stimulus arrived in. Example: LOGGED_IN plus LOGIN_FAILURE gives NONE and moves to
        // LOGGED_OUT.
        state = stateTable[state.code][stimuli.code];
        return action;
    }

    public void reportConfigLoaded(String configurationVersion, String settingsConfigurationVersion) {
        // A settings version that is empty or "0" counts as missing and is reported as equal to
        // the configuration version.
        if (TextUtils.isEmpty(settingsConfigurationVersion) || settingsConfigurationVersion.equals("0")) {
            settingsConfigurationVersion = configurationVersion;
        }
        ConfigStore config = getAgentSession();

        List<String> payload = new ArrayList<>();
        payload.add("configurationVersion=" + configurationVersion);
        payload.add("settingsConfigurationVersion=" + settingsConfigurationVersion);
        payload.add("agentVersion=" + MonitorUtils.getAgentVersion());
        payload.add("operatorCode=" + operatorCode);

        EventLogger.logInfo(context, config, "config_loaded", payload.toArray(new String[payload.size()]));

        // The order of the four values is part of the event format; params[3] unboxes operatorCode
        // and throws if it is null.
        long[] params = new long[4];
        params[0] = MonitorUtils.parseVersion(configurationVersion, MonitorUtils.VersionLevel.CONFIGURATION);
        params[1] = MonitorUtils.parseVersion(settingsConfigurationVersion, MonitorUtils.VersionLevel.CONFIGURATION);
        params[2] = MonitorUtils.getParentAgentVersionIfExistsOr0();
        params[3] = operatorCode;

        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.dispatch(EventsFactory.createEventNow(context, config, 83, params, null));
    }

    public ConfigStore getAgentSession() {
        return MonitorAgent.getInstance().settings;
    }

    public void handleAction(final LoginAction action, final ServerAddress h) {
        // This is read before the login is sent, so it records whether any server had already been
        // logged in to.
        boolean isPopUpdateWasNeed = !getCurrentServer().isEmpty();

        Messenger m = new Messenger(new MessengerHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                MonitorLogin login = loginRef.get();
                if (login == null)
                    return; // the activity is finishing

                Object o = msg.obj;
                if (o != null && o instanceof XmlResponseParser.LoginResponse) {
                    XmlResponseParser.LoginResponse loginResponse = (XmlResponseParser.LoginResponse) o;
                    if (loginResponse.success && loginResponse.config != null) {
                        ServerAddress currentServer = new ServerAddress(h.serverUrl, h.serverIp);
                        addToHistory(currentServer);

                        // The flag sent to the service is false only for a relogin.
                        boolean authorized = !action.equals(LoginAction.RELOGIN);
                        ConfigStore config = getAgentSession();
                        // This copy keeps the values from before the service applies the new
                        // configuration, so old and new values can be compared in the callback
                        // below.
                        final ConfigStore configCopy = new ConfigStore(config); // make the copy of settings to compare after the state is changed

                        Context context = login.context;
                        String monitorServer = currentServer.serverUrl;
                        String monitorServerIp = currentServer.serverIp;
                        String configPE = loginResponse.config;
                        Messenger messenger = new Messenger(new MessengerHandler(login) {
                            @Override
                            public void handleMessage(Message msg) {
                                MonitorLogin login = loginRef.get();
                                if (login == null)
                                    return; // the activity is finishing

                                // results arriving outside of a logon attempt are ignored
                                if (!login.isAttemptingLogon())
                                    return;

                                // A reply with no Integer in it is treated like any result other
                                // than 200.
                                int res = -2;  // if service did not inform results - general failure case
                                if (msg != null && msg.obj != null && msg.obj instanceof Integer) {
                                    res = (Integer) msg.obj;
                                }

                                // On failure the previous server is used; when the history holds
                                // fewer than two entries this is an empty address, which the
                                // FALLBACK branch handles.
                                if (res != 200) { // fall back to the previous server
                                    login.getPreviousServer().toString();
                                    ServerAddress address = login.getPreviousServer();
                                    login.requestStatus(LoginStimulus.FALLBACK_SERVER_REQ, address);
                                    return;
                                }

                                ConfigStore config = getAgentSession();
                                currentServer.toString();
                                config.getValue("monitor_server");
                                // If the server is marked active but the new configuration left
                                // its address empty, the old address is restored so that the
                                // comparison below has a value.
                                if (config.getBoolean("monitor_server_active") &&
                                    TextUtils.isEmpty(config.getValue("monitor_server"))) {
                                    config.setValue("monitor_server", configCopy.getValue("monitor_server"));
                                    config.setValue("monitor_server_ip", configCopy.getValue("monitor_server_ip"));
                                }

                                String loginScheme = NetworkUtils.getProtocol(currentServer.serverUrl);
                                if (TextUtils.isEmpty(loginScheme)) {
                                    loginScheme = NetworkUtils.getProtocol(currentServer.serverIp);
                                }
                                config.loginScheme = loginScheme;
                                // give configured server addresses without a scheme the scheme used for the login
                                if (!TextUtils.isEmpty(loginScheme)) {
                                    String monServer = config.getValue("monitor_server");
                                    if (!NetworkUtils.hasScheme(monServer)) {
                                        config.setValue("monitor_server", loginScheme + "://" + monServer);
                                    }
                                    monServer = config.getValue("monitor_server_ip");
                                    if (!NetworkUtils.hasScheme(monServer)) {
                                        config.setValue("monitor_server_ip", loginScheme + "://" + monServer);
                                    }
                                }

                                // extract current (parsed) logon/config server information
                                String logonServer = currentServer.serverUrl;
                                String logonServerIp = currentServer.serverIp;
                                // insert HTTP for addresses without a scheme
                                if (!NetworkUtils.hasScheme(logonServer))
                                    logonServer = "http://" + logonServer;
                                if (!NetworkUtils.hasScheme(logonServerIp))
                                    logonServerIp = "http://" + logonServerIp;
                                // extract current (parsed) configuration server information
                                String confServer = config.getValue("monitor_server");
                                String confServerIp = config.getValue("monitor_server_ip");
                                if (!NetworkUtils.hasScheme(confServer))
                                    confServer = "http://" + confServer;
                                if (!NetworkUtils.hasScheme(confServerIp))
                                    confServerIp = "http://" + confServerIp;

                                // the logon server and the configured server are the same if their IPs or URLs
                                // match or if they resolve to a common address
                                boolean keepStoredEvents = (logonServerIp.equals(confServerIp) || logonServer.equals(confServer));
                                if (!keepStoredEvents) {
                                    boolean resolveLogonServer = false;
                                    ArrayList<String> logonServerIps = NetworkUtils.lookupIpAddresses(logonServer);
                                    ArrayList<String> monServerIps = NetworkUtils.lookupIpAddresses(confServer);
                                    outerloop:
                                    for (String s1 : logonServerIps) {
                                        for (String s2 : monServerIps) {
                                            if (s1.equals(s2)) {
                                                resolveLogonServer = true;
                                                break outerloop; // one common address is enough
                                            }
                                        }
                                    }
                                    keepStoredEvents = resolveLogonServer;
                                }
                                if (keepStoredEvents) {
                                    // drop stored events if the configuration version has changed
                                    keepStoredEvents = (TextUtils.isEmpty(config.getValue("configuration_version")) ||
                                                   configCopy.getValue("configuration_version").equals("0") ||
                                                   configCopy.getValue("configuration_version").equals(
                                                           config.getValue("configuration_version")));

                                    if (!keepStoredEvents) {
                                        // An IllegalStateException is caught here and only logged,
                                        // so the login goes on even when the database is not
                                        // available.
                                        try {
                                          EventDatabase db = EventDatabase.get();
                                          SQLiteDatabase writableDatabase = db.acquire();
                                          writableDatabase.delete("events", null, null);
                                          db.release();
                                        } catch (IllegalStateException ex) {
                                          Log.e(TAG, "Call MonitorAgent.init() method before use library", ex);
                                        }
                                    }

                                    // Success is reported only when every credential that must be
                                    // encrypted is already stored. Otherwise they are encrypted
                                    // with the key and IV from the configuration and a relogin
                                    // follows.
                                    boolean needPassword = login.encryptPassword && TextUtils.isEmpty(config.settingsSource);
                                    boolean needUsername = login.encryptUserName && TextUtils.isEmpty(config.description);
                                    if (!needPassword && !needUsername) {
                                        login.requestStatus(LoginStimulus.LOGIN_SUCCESS, login.getCurrentServer());
                                        login.reportConfigLoaded(config.getValue("configuration_version"),
                                                config.getValue("settings_configuration_version"));
                                    } else { // encrypted credentials are missing, log in again
                                      if (needPassword) {
                                          String encryptedPass = "";
                                          if (!TextUtils.isEmpty(login.password)) {
                                            byte[] encryptKey = AESCryptoUtils.hexStringToByteArray(config.getValue("encrypt_key"));
                                            byte[] iv = AESCryptoUtils.hexStringToByteArray(config.getValue("encrypt_iv"));
                                            try {
                                              AESCryptoUtils cryptoUtils = new AESCryptoUtils(encryptKey, iv);
                                              encryptedPass = cryptoUtils.encode(login.password);
                                            } catch (Exception e) {
                                              // leave the value empty
                                            }
                                          }
                                          // Newlines are removed from the encoded text before it
                                          // is stored. If encryption failed, the stored value is
                                          // empty.
                                          config.settingsSource = encryptedPass.endsWith("\n") ? encryptedPass.replace("\n", "") : encryptedPass;
                                      }
                                      if (needUsername) {
                                          String encryptedName = "";
                                          if (!TextUtils.isEmpty(login.userName)) {
                                            byte[] encryptKey = AESCryptoUtils.hexStringToByteArray(config.getValue("encrypt_key"));
                                            byte[] iv = AESCryptoUtils.hexStringToByteArray(config.getValue("encrypt_iv"));
                                            try {
                                              AESCryptoUtils cryptoUtils = new AESCryptoUtils(encryptKey, iv);
                                              encryptedName = cryptoUtils.encode(login.userName);
                                            } catch (Exception e) {
                                              // leave the value empty
                                            }
                                          }
                                          config.description = encryptedName.endsWith("\n") ? encryptedName.replace("\n", "") : encryptedName;
                                      }
                                      ServerAddress h = login.getCurrentServer();
                                      login.requestStatus(LoginStimulus.RELOGIN_REQ, h);
                                    }
                                } else {
                                    // the configuration names another server: switch to it
                                    config.getValue("monitor_server");
                                    config.getValue("monitor_server_ip");
                                    login.reportConfigLoaded(config.getValue("configuration_version"),
                                                             config.getValue("settings_configuration_version"));
                                    ServerAddress h = login.new ServerAddress(config.getValue("monitor_server"),
                                                                              config.getValue("monitor_server_ip"));
                                    // Only the URL is given a resolved IP here. An address that
                                    // already has an IP is kept as it is.
                                    h = resolveServerIp(h);
                                    login.requestStatus(LoginStimulus.CHANGE_SERVER_REQ, h);
                                }
                            }
                        });

                        Intent intent = new Intent(context, ProfileNetworkService.class);
                        intent.putExtra("event_type", 3);
                        intent.putExtra("event_param_server_url", monitorServer);
                        intent.putExtra("event_param_server_ip", monitorServerIp);
                        intent.putExtra("event_param_1", configPE);
                        intent.putExtra("event_param_2", authorized);
                        intent.putExtra("com.lannebex.vdc.EXTRA_MESSENGER", messenger);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startService(intent);

                        PrefsStore prefsStore = PrefsStore.getInstance(login.context);
                        // The crash flag is reported once and then cleared, so later logins do not
                        // report it again.
                        if (prefsStore.prefs.getBoolean("finished_with_crash", false)) {

                            List<String> payload = new ArrayList<>();
                            payload.add("finished_with_crash=true");
                            EventLogger.logInfo(login.context, config, "crash_reset",
                                     payload.toArray(new String[payload.size()]));

                            EventDispatcher dispatcher = EventDispatcher.getInstance();
                            dispatcher.dispatch(EventsFactory.createEventNow(login.context, config, 25, null, null));

                            SharedPreferences.Editor editor = PrefsStore.getInstance(login.context).prefs.edit();
                            editor.putBoolean("finished_with_crash", false);
                            editor.apply();
                          }
                    } else {
                        // A failed login response leads to a fallback only during a logon attempt;
                        // at any other time it is ignored.
                        if (login.isAttemptingLogon()) {
                            getCurrentServer().toString();
                            login.requestStatus(LoginStimulus.FALLBACK_SERVER_REQ, login.getCurrentServer());
                        }
                    }
                } else {
                    Log.e(stepsTag, "Login messenger receive incorrect message");
                }
            }
        });

        // In case internal storage is encrypted need to get privacy key to encrypt credentials.
        StoreFile sf = new StoreFile(MonitorAgent.storeFilePath);
        StringBuilder sb = new StringBuilder();
        StoreFile.StoreFileErrorCode code = sf.readPrivacyKey(sb);
        sb.toString().equals(Base64.encodeToString(AESCryptoUtils.getKey().getBytes(), Base64.NO_WRAP));
        // Without a privacy key, no login request is sent and the state stays as it is.
        if (StoreFile.StoreFileErrorCode.Success != code) {
            Log.e("pk ", "retrieval failed");
            return;
        } else {
            byte[] bytes = Base64.decode(sb.toString().getBytes(), Base64.NO_WRAP);
            sb.setLength(0);  // wipe
            byte[] encryptIv = AESCryptoUtils.getIV().getBytes();
            AESCryptoUtils encryptor = null;
            try {
                encryptor = new AESCryptoUtils(bytes, encryptIv);
            } catch (Exception e) {
                return;
            }
            // The decoded key bytes are zeroed once the encryptor has them, and the builder is
            // emptied after decoding.
            Arrays.fill(bytes, (byte) 0); // wipe
            Intent intent = new Intent(context, ProfileNetworkService.class);
            intent.putExtra("event_type", 0);
            intent.putExtra("event_param_server_url", h.serverUrl);
            intent.putExtra("event_param_server_ip", h.serverIp);
            // The user name and password are sent only in encrypted form; when one of them is
            // null, its extra is left out.
            if (userName != null)
                intent.putExtra("event_param_1", encryptor.encode(userName));
            intent.putExtra("event_param_2", deviceId);
            intent.putExtra("event_param_3", clientId);
            intent.putExtra("event_param_4", appId);
            if (password != null)
                intent.putExtra("event_param_5", encryptor.encode(password));
            intent.putExtra("event_param_6", encryptPassword);
            intent.putExtra("event_param_7", encryptUserName);
            intent.putExtra("event_param_8", tokenType);
            intent.putExtra("event_param_9", sessionId);
            intent.putExtra("event_param_10", serialNumber);
            intent.putExtra("event_param_11", operatorCode);
            intent.putExtra("event_param_12", isPopUpdateWasNeed);
            intent.putExtra("event_param_13", hardwareId);
            intent.putExtra("com.lannebex.vdc.EXTRA_MESSENGER", m);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(intent);
        }
    }

    public void startUpdateService(String url, String ip) {
        Intent intent = new Intent(context, ProfileNetworkService.class);
        intent.putExtra("event_param_server_url", url);
        intent.putExtra("event_param_server_ip", ip);
        intent.putExtra("event_type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    public class ServerAddress {
        public ServerAddress(String serverUrl, String serverIp) {
            this.serverUrl = serverUrl;
            this.serverIp = serverIp;
        }

        public String serverUrl;
        public String serverIp;

        public boolean isEmpty() {
            return TextUtils.isEmpty(serverUrl) && TextUtils.isEmpty(serverIp);
        }

        /**
         * Both parts must match exactly. A null and an empty string are not treated as equal.
         */
        public boolean matches(ServerAddress other) {
            return TextUtils.equals(serverUrl, other.serverUrl) && TextUtils.equals(serverIp, other.serverIp);
        }

        @Override
        public String toString() {
            return serverUrl + "(" + serverIp + ")";
        }
    };

    /**
     * The newest entry is the current server. An empty history gives a new empty address rather
     * than null.
     */
    public ServerAddress getCurrentServer() {
        try {
            readLock.lock();
            if (serverHistory.size() > 0)
                return (ServerAddress) serverHistory.get(serverHistory.size() - 1);
            else
                return new ServerAddress("", "");
        } finally {
            readLock.unlock();
        }
    }

    /**
     * This returns the entry below the newest one, or an empty address if the history has fewer
     * than two entries.
     */
    public ServerAddress getPreviousServer() {
        try {
            readLock.lock();
            if (serverHistory.size() >= 2)
                return (ServerAddress) serverHistory.get(serverHistory.size() - 2);
            else
                return new ServerAddress("", "");
        } finally {
            readLock.unlock();
        }
    }

    public void addToHistory(ServerAddress h) {
        try {
            writeLock.lock();
            if (serverHistory == null)
              serverHistory = new ArrayList<ServerAddress>();
            serverHistory.add(h);
            h.toString();
            serverHistory.size();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * This removes and returns the newest entry. If the history is empty, it returns a new empty
     * address and the history stays unchanged.
     */
    public ServerAddress popServer() {
        try {
            writeLock.lock();
            if (serverHistory.size() > 0) {
                ServerAddress h = (ServerAddress) serverHistory.get(serverHistory.size() - 1);
                serverHistory.remove(h);
                h.toString();
                serverHistory.size();
                return h;
            } else {
                return new ServerAddress("", "");
            }
        } finally {
            writeLock.unlock();
        }
    }

    public boolean isLoggedIn() {
        return state != null && state == LoginState.LOGGED_IN;
    }

    public boolean isAttemptingLogon() {
        return state != null && state == LoginState.ATTEMPTING_LOGON;
    }

    /** A failed login or configuration request is tried again while the logon attempt lasts. */
    public boolean canRetry() {
        return isAttemptingLogon() && !loggingOut;
    }

    /**
     * This changes h itself and returns it. A URL whose IP is already set is never looked up
     * again.
     */
    public ServerAddress resolveServerIp(ServerAddress h) {
        if (!TextUtils.isEmpty(h.serverUrl) && TextUtils.isEmpty(h.serverIp)) {
            h.serverIp = NetworkUtils.resolveUrlHost(h.serverUrl);
        }
        return h;
    }

    public void requestStatus(LoginStimulus stimuli, ServerAddress h) {
        LoginAction action = null;
        // While loggingOut is set, every stimulus, including late results from a login started
        // earlier, is turned into LOGOUT_REQ. Only login() clears the flag again.
        if (loggingOut) {
            // the user called logout: any stimulus is handled as a logout request
            action = transition(LoginStimulus.LOGOUT_REQ);
        } else {
            action = transition(stimuli);
        }
        switch (action) {
            case LOGIN:
            case DELAY:
                h.toString();
                handleAction(action, h);
                break;
            case LOGOUT:
                ServerAddress address = popServer();
                if (!address.isEmpty()) {
                    address.toString();
                    startUpdateService(address.serverUrl, address.serverIp);
                }
                break;
            // A server change keeps the current entry in the history; any other relogin drops it
            // from the history first. The dropped or current address then gets an update request
            // before the new login starts.
            case RELOGIN:
                if (stimuli.equals(LoginStimulus.CHANGE_SERVER_REQ)) {
                    address = getCurrentServer();
                } else {
                    address = popServer();
                }
                if (!address.isEmpty()) {
                    address.toString();
                    startUpdateService(address.serverUrl, address.serverIp);
                }
                h.toString();
                handleAction(action, h);
                break;
            // The top of the history is always removed. If h is empty, such as when there is no
            // previous server, the login is retried on the address that was just removed.
            case FALLBACK:
                address = popServer();
                if (!address.matches(h)) {
                    address.toString();
                    startUpdateService(address.serverUrl, address.serverIp);
                }
                if (h.isEmpty()) {
                    address.toString();
                    handleAction(action, address);
                    break;
                }
                // If h is also the newest entry left after the pop, it is removed too, so the
                // retried login does not leave a duplicate entry in the history.
                if (h.matches(getCurrentServer())) {
                    popServer();
                }
                h.toString();
                handleAction(action, h);
                break;
            case NONE:
                break;
            case DONE:
                agent.startMonitoringServices(context);
                break;
            case ERROR:
                Log.e(TAG, "Invalid state/action in login processing: State = " + state + "LoginStimuli = " + stimuli);
                break;
        }
    }

    /**
     * The reference is weak so that a reply arriving late does not keep the login object alive;
     * the callbacks return early once it has been collected.
     */
    public static class MessengerHandler extends Handler {
        public final WeakReference<MonitorLogin> loginRef;

        public MessengerHandler(MonitorLogin login) {
            loginRef = new WeakReference(login);
        }
    }
}
