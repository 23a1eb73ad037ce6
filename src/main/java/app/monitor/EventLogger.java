package app.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;


import com.lannebex.vdc.DebugNetworkService;
import com.lannebex.vdc.LogEvent;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.RequestQueue;
import com.lannebex.vdc.SendEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class EventLogger {
    private static final String TAG = "m";
    private static final String SENSOR_MSG_EVENT = "[EVENT] ";
    private static final String INFO_MSG_EVENT = "[info] ";
    private static final String COMMS_MSG_EVENT = "[comms] ";
    private static final String VDC_API_CALL_EVENT = "VDC_API CALL: ";
    private static final String BACKGROUND = "(application in background)";
    private static final String DEBUG_API_AVAILABLITY_LIMIT_VALUE = "limit_value";
    private static final String DEBUG_ACTIVE = "debug_active";

    /**
     * Using this method you can send a LogEvent with the following format :
     * [EVENT] name + properties
     *
     * @param context    Context of the listening container
     * @param configStore     Configuration parameters
     * @param name       log event name
     * @param properties log event properties. Could be null or empty array
     */
    public static void logEvent(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                @NonNull final String name, final String[] properties) {
        sendLogEvent(context, configStore,
                new LogEvent(SENSOR_MSG_EVENT + name, System.currentTimeMillis(), properties));
    }

    public static void logEvent(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                @NonNull final String name) {
        logEvent(context, configStore, name, new String[0]);
    }

    /** [debug] name + properties */
    public static void logDebug(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                @NonNull final String name, final String... properties) {
        sendLogEvent(context, configStore, new LogEvent("[debug] " + name, System.currentTimeMillis(), properties));
    }

    /** [warning] name + properties */
    public static void logWarning(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                  @NonNull final String name, final String... properties) {
        sendLogEvent(context, configStore, new LogEvent("[warning] " + name, System.currentTimeMillis(), properties));
    }

    /** [statistics] name + properties */
    public static void logStatistics(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                     @NonNull final String name, final String... properties) {
        sendLogEvent(context, configStore, new LogEvent("[statistics] " + name, System.currentTimeMillis(), properties));
    }

    /**
     * Using this method you can send a LogEvent with the following format :
     * [info] name + properties
     *
     * @param context Context of the listening container
     * @param configStore  Configuration parameters
     * @param name    log info name
     */
    public static void logInfo(@NonNull final Context context, @NonNull final ConfigStore configStore,
                               @NonNull final String name) {
        logInfo(context, configStore, name, new String[0]);
    }

    /**
     * Using this method you can send a LogEvent with the following format :
     * [info] name + properties
     *
     * @param context    Context of the listening container
     * @param configStore     Configuration parameters
     * @param name       log info name
     * @param properties log info properties. Could be null or empty array
     */
    public static void logInfo(@NonNull final Context context, @NonNull final ConfigStore configStore,
                               @NonNull final String name, final String... properties) {
        sendLogEvent(context, configStore,
                new LogEvent(INFO_MSG_EVENT + name, System.currentTimeMillis(), properties));
    }

    /**
     * Using this method you can send a LogEvent with the following format :
     * [comms] name + properties
     *
     * @param context Context of the listening container
     * @param configStore  Configuration parameters
     * @param name    log event name
     */
    public static void logComms(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                @NonNull final String name) {
        logComms(context, configStore, name, new String[0]);
    }

    /**
     * Using this method you can send a LogEvent with the following format :
     * [comms] name + properties
     *
     * @param context    Context of the listening container
     * @param configStore     Configuration parameters
     * @param name       log event name
     * @param properties log event properties. Could be null or empty array
     */
    public static void logComms(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                @NonNull final String name, final String... properties) {
        sendLogEvent(context, configStore,
                new LogEvent(COMMS_MSG_EVENT + name, System.currentTimeMillis(), properties));
    }

    /**
     * Using this method you can send a LogEvent with the following format :
     * VDC_API CALL: apiName
     *
     * @param context    Context of the listening container
     * @param configStore     Configuration parameters
     * @param apiName       api call name
     */
    public static void logApiCall(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                  @NonNull final String apiName) {
        logApiCall(context, configStore, apiName, new String[0]);
    }

    /**
     * Using this method you can send a LogEvent with the following format :
     * VDC_API CALL: apiName + properties
     *
     * @param context    Context of the listening container
     * @param configStore     Configuration parameters
     * @param apiName       api call name
     * @param properties api call properties. Could be null or empty array
     */
    public static void logApiCall(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                  @NonNull final String apiName, final String... properties) {
        // A null array becomes empty, so the stored API-call event never carries null properties.
        String[] finalProperties = properties;

        if (properties == null) {
            finalProperties = new String[0];
        }
        sendLogEvent(context, configStore, new LogEvent(VDC_API_CALL_EVENT + apiName,
                System.currentTimeMillis(), finalProperties));
    }

    /**
     * Central sink for every log helper. It writes to logcat, stores the event, and forwards a
     * text form as "name [p1, p2]" according to the login state.
     */
    public static void sendLogEvent(@NonNull final Context context, @NonNull final ConfigStore configStore,
                                    @NonNull final LogEvent event) {
        boolean isForeground;
        try {
            // If Foreground cannot answer, because it is not set up and throws
            // IllegalStateException or NullPointerException, the event counts as foreground and
            // the background suffix is left off.
            isForeground = Foreground.get().isForeground();
        } catch (IllegalStateException | NullPointerException e) {
            isForeground = true;
        }
        // The logcat line always shows all properties. A null array prints as "null", because
        // Arrays.toString accepts null.
        String msgEventCalled = event.getName() + " " + Arrays.toString(event.getProperties());
        Log.i(TAG, isForeground ? msgEventCalled : msgEventCalled + " " + BACKGROUND);
        // Only API-call events are filtered. A property is dropped when it starts with any entry
        // of DebugNetworkService.ignoredAttributes, compared without case. The filtered list feeds
        // only the message sent onward; the logcat line above and the stored event keep every
        // property.
        if (event.getName() != null && event.getName().startsWith(VDC_API_CALL_EVENT)) {
            List<String> secondProperties = new ArrayList<>();
            if (event.getProperties() != null && event.getProperties().length > 0) {
                for (String property : event.getProperties()) {
                    boolean isPropertyToupper = false;
                    for (String ignoredProperty : DebugNetworkService.ignoredAttributes) {
                        if (property.toLowerCase().startsWith(ignoredProperty.toLowerCase())) {
                            isPropertyToupper = true;
                        }
                    }
                    if (!isPropertyToupper) {
                        secondProperties.add(property);
                    }
                }
            }

            msgEventCalled = event.getName() + " " + Arrays.toString(secondProperties.toArray());
        } else {
            msgEventCalled = event.getName() + " " + Arrays.toString(event.getProperties());
        }
        MonitorAgent monitorAgent = MonitorAgent.getInstance();
        String iuid = monitorAgent.readIuid();
        // Nothing is stored, sent or queued until an iuid has been read. Before that, the event
        // only reaches logcat.
        if (!TextUtils.isEmpty(iuid)) {
            try {
                // The configured limit value is passed with each insert. An IllegalStateException
                // from the database is logged, and sending still goes on.
                EventDatabase.get().insertLogEvent(event, configStore.getInteger(DEBUG_API_AVAILABLITY_LIMIT_VALUE));
            } catch (IllegalStateException ise) {
                Log.e(TAG, "Call MonitorAgent.init() method before use library", ise);
            }
            // When logged in, events are sent only while debug_active is true. While a login is
            // pending, they are queued with the iuid and sent later. In any other login state the
            // message is dropped.
            if (monitorAgent.getLoginManager().isLoggedIn()) {
                final boolean debugActive = configStore.getBoolean(DEBUG_ACTIVE);
                if (debugActive) {
                    CachedEventSender.send(context, iuid, msgEventCalled, configStore, null);
                }
            } else if (monitorAgent.getLoginManager().isAttemptingLogon()) {
                RequestQueue.getInstance().enqueue(new RequestQueue.DebugRequest(iuid, msgEventCalled));
            }
        }
    }

    /**
     * Turns a map into "key:value" strings in the map's iteration order. For example, {a=1, b=2}
     * gives ["a:1", "b:2"]. A null or empty map gives an empty array, never null.
     */
    public static String[] formatProperties(Map<String, String> properties) {
        String[] formattedProperties;

        if ( properties == null || properties.isEmpty()) {
            formattedProperties = new String[0];
        } else {
            formattedProperties = new String[properties.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                formattedProperties[i] = String.format("%s:%s", entry.getKey(), entry.getValue());
                ++i;
            }
        }

        return formattedProperties;
    }

    /**
     * Using this method you can print a message with the following format :
     * Method + wrongParams
     *
     * @param method  Name of failing method
     * @param wrongParams Optional wrong params
     */
    public static void logWrongParams(@NonNull String method, String... wrongParams) {
        StringBuilder sbdLog = new StringBuilder(" Method call with wrong params(Null object or empty string on required params):")
                .append("\n Method: ").append(method);
        if (wrongParams != null && wrongParams.length != 0) {
            // A param that ends in ":" with no value is shown with an empty quoted value. For
            // example, [id:, name:x] becomes [id:"", name:x], and [id:] becomes [id:""].
            String wrongParamsStr = Arrays.toString(wrongParams).replaceAll(":\\s*,", ":\"\",")
                    .replaceAll(":\\s*]", ":\"\"]");
            sbdLog.append(", params:").append(wrongParamsStr);
        }
        sbdLog.append("\n_____________________________________________________________________________");
        Log.e("MonitorAgent", sbdLog.toString());
    }

    /**
     * Joins the four primary fields with ":". Null fields appear as "null".
     */
    public static String buildEventKey(SendEvent event) {
        return event.d0 + ":" + event.d1 + ":" + event.d2 + ":" + event.d3;
    }

    public static String buildSecondaryEventKey(SendEvent event) {
        return event.r0 + ":" + event.r1 + ":" + event.r2 + ":" + event.r3;
    }

    /**
     * Returns the caller's method name in snake case. For example, a caller named logUserLogin
     * gives "log_user_login". Returns "" if the stack is too short.
     */
    public static String callerMethodName() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String name = "";
        // Call method appears in element #3
        if (stackTrace.length > 3) {
            // Index 3 assumes this frame layout: getStackTrace, then callerMethodName, then the
            // helper that called it, then that helper's caller. Calling this from a different
            // depth returns the wrong method.
            name = stackTrace[3].getMethodName();
            if (!TextUtils.isEmpty(name)) {
                // Splits before each upper-case letter without consuming it. Consecutive capitals
                // therefore become single letters, so "getURL" gives "get_u_r_l".
                final String[] split = name.split("(?=\\p{Upper})");
                final StringBuilder accumulator = new StringBuilder();
                for (String part : split) {
                    if (accumulator.length() != 0) {
                        accumulator.append("_");
                    }
                    accumulator.append(part.toLowerCase());
                }
                name = accumulator.toString();
            }
        }
        return name;
    }

}
