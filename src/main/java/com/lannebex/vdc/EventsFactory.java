/*
 * Turns a numeric event code, up to four data values and up to four range values into a SendEvent,
 * or into null when configuration filters the event out. Every public entry point ends in
 * createEvent, which fills the timing and data fields and then picks a name, a default severity
 * id, a category and a range policy in one switch on the code. Each case checks a boolean
 * "<category>_active" key in the ConfigStore and, in most cases, also skipEventBySeverityFilter,
 * which compares the severity id with a per-category limit or, for unlisted codes, with a
 * configured code list. Apart from TEST, every decision is written through reportEvent: dropped
 * events carry a "skip" label and accepted ones do not. The class keeps no state of its own, and
 * all settings are read from the ConfigStore on each call.
 */
package com.lannebex.vdc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.EventLogger;
import app.util.Utils;
import com.lannebex.vdc.Monitor.Severity;
import com.lannebex.vdc.SendEvent.FilterFlag;

/**
 * Has only static members: the event code constants and the methods that build, filter and log
 * events. Calls share nothing here beyond the Context and ConfigStore they are given.
 */
public final class EventsFactory {
    /**
     * Its case in createEvent names the event "test" and returns it at once, so it needs no active
     * key. Being negative, it cannot clash with the hexadecimal codes below, which are all
     * positive.
     */
    public static final int TEST = -1;

    /**
     * Codes are written in hexadecimal and copied unchanged into SendEvent.eventId, so logs show
     * them in decimal: 0x130 appears as [id:304]. Each constant here is a case label in
     * createEvent's switch, so the values must stay distinct; a duplicate would not compile. A
     * code with no case goes to the default branch instead.
     */
    public static final int PVR_START = 0x130;
    public static final int PVR_STOP = 0x190;
    public static final int PVR_ERRORS = 0x192;
    public static final int PVR_QUALITY = 0x191;
    public static final int MCAST_REC_SER_SETUP = 0x135;
    public static final int MCAST_REC_STARTED = 0x136;
    public static final int MCAST_REC_STOP = 0x137;
    public static final int AUDIO_RESTORED = 0x124;
    public static final int VIDEO_RESTORED = 0x123;


    /**
     * For each of these codes createEvent assigns a lower-case name, a default severity id and a
     * category. For example, CHANNEL_START_SLOW (0x0a3, logged as 163) gets Severity.ERROR and the
     * session category, while CHANNEL_QUALITY gets the qos category.
     */
    public static final int CHANNEL_START = 0x0a0;
    public static final int CHANNEL_STOP = 0x0a1;
    public static final int CHANNEL_STARTED = 0x0a2;
    public static final int CHANNEL_START_SLOW = 0x0a3;
    public static final int CHANNEL_QUALITY = 0x0a4;
    public static final int CHANNEL_ERRORS = 0x0a5;
    public static final int CHANNEL_RESTORED = 0x125;
    public static final int VIDEO_STARTED = 0x07f;
    public static final int AUDIO_STARTED = 0x080;
    public static final int VIDEO_RESOLUTION = 0x081;
    public static final int AUDIO_LANGUAGE_CHANGE = 0x082;
    public static final int PVR_STARTED = 0x133;
    public static final int PVR_RESTORED = 0x134;
    public static final int PVR_START_SLOW = 0x187;
    public static final int SVR_PAUSE = 0x171;
    public static final int SVR_RESUME = 0x175;
    public static final int SVR_FASTFORWARD = 0x176;
    public static final int SVR_FASTBACK = 0x177;
    public static final int SVR_SEEK = 0x178;
    public static final int DVB_REC_SER_SETUP = 0x188;
    public static final int DVB_REC_STARTED = 0x189;
    public static final int DVB_REC_STOP = 0x18a;
    public static final int SVR_ERROR_SINGLE = 0x18c;
    public static final int SVR_ERROR_PERSIST = 0x18d;
    public static final int SVR_ERROR_CLEARED = 0x18e;
    public static final int PLATFORM_SOFTWARE_VERSION = 0x179;
    public static final int CONSUMPTION_METHOD = 0x07d;
    public static final int MEMORY_USE = 0x074;
    public static final int DEVICE_STATUS1 = 0x1a3;
    public static final int GENERIC_ATTRIBUTE = 0x1a4;

    /**
     * HEARTBEAT (0x052, logged as 82) and HEARTBEAT_SECONDARY (0x046, logged as 70) share the
     * heartbeat category. One heartbeat_active key and one heartbeat_severity limit therefore
     * govern both.
     */
    public static final int CHECKPOINT = 0x015;
    public static final int HEARTBEAT = 0x052;
    public static final int HEARTBEAT_SECONDARY = 0x046;
    public static final int CPU_LOAD = 0x050;
    public static final int LOCATION = 0x05a;
    public static final int DATA_STARTED = 0x08d;
    public static final int DATA_COMPLETE = 0x08e;
    public static final int DATA_UNDERRUN = 0x08f;
    public static final int DATA_OVER = 0x090;
    public static final int DATA_ERROR = 0x091;
    public static final int DATA_LOAD_COMPLETE = 0x093;
    public static final int READY_TO_PLAY = 0x1e0;
    public static final int AV_STALLED = 0x0bb;
    public static final int AV_RESUMED = 0x0bc;
    public static final int NETWORK_STATS_RX = 0x0be;
    public static final int NETWORK_STATS_TX = 0x0c2;
    public static final int VOD_START = 0x0fb;
    public static final int VOD_STOP = 0x0fc;
    public static final int VOD_QUALITY = 0x0ff;
    public static final int VOD_ERRORS = 0x100;
    public static final int VOD_STARTED = 0x0fe;
    public static final int VOD_START_SLOW = 0x0fd;
    public static final int VOD_RESTORED = 0x127;
    public static final int VOD_SERVER = 0x102;
    public static final int NIC_ACTIVE = 0x1a2;
    public static final int CONFIG_LOADED = 0x053;
    public static final int APPLICATION_STATUS = 0x018;
    public static final int CRASH_RESET = 0x019;
    public static final int NO_SERVICE = 0x126;

    /**
     * STREAM_INFO to STREAM_INFO3 are the consecutive codes 325 to 327. MEDIA_OFFSET_UPDATE
     * (0x227, logged as 551) is the largest code defined in this class.
     */
    public static final int STREAM_INFO = 0x145;
    public static final int STREAM_INFO2 = 0x146;
    public static final int STREAM_INFO3 = 0x147;
    public static final int MEDIA_OFFSET_UPDATE = 0x227;

    /**
     * Creates an event for the given code and applies the category filters of the config store.
     *
     * @param context   the context
     * @param config    config store
     * @param timestamp timestamp in milliseconds
     * @return the event, or null when it is filtered out
     */
    public static SendEvent createEvent(Context context, ConfigStore config,
                                        int eventCode, long timestamp, /*int0-3*/long[]data, /*range0-3*/long[]range,
                                        Monitor.Severity severity, long offset) {
        // Fields are filled in order: the code and timestamp first, then the optional severity,
        // the time split, the data values, and finally the per-code name, category and ranges.
        // Each switch case overwrites flags, so a severity passed by the caller only lasts until the
        // case sets its own default.
        SendEvent se = new SendEvent(context, config);
        // eventId is set before the switch because skipEventBySeverityFilter matches DIRECT events
        // by se.eventId, and reportEvent prints it for every outcome.
        se.eventId = eventCode;
        // The full millisecond timestamp is kept as given; only dt and dms below are derived from
        // it.
        se.timestamp = timestamp;
        // A null severity leaves flags as SendEvent sets it. All the public wrappers in this class
        // pass null.
        if (severity != null){
            se.flags = severity.getId();
        }
        // dt is the millisecond gap between the timestamp and the offset. With an offset of 0, as
        // createEventAtTime and createEventNow pass, dt equals the timestamp itself.
        final long dt = timestamp - offset;
        // Integer division truncates toward zero, so 120,450 ms becomes 120 seconds and -1,500 ms
        // becomes -1 rather than -2.
        final long offsetSeconds = dt/1000;
        // The diagnostic line is written only for a positive offset. A zero or negative offset is
        // still subtracted above but leaves no log entry.
        if (offset > 0) {
            EventLogger.logInfo(context, config, "offset"
                    , new String[]{
                    Utils.concatStringInt("eventId=", eventCode)
                    , Utils.concatStringLong("timestamp=", timestamp)
                    , Utils.concatStringLong("offset=", offset)
                    , Utils.concatStringLong("dt_millis=", dt)
            });
        }
        // Example: a timestamp of 125,750 and an offset of 5,300 give dt = 120,450 ms, so se.dt is
        // 120.
        se.dt = offsetSeconds;
        // dms comes from the raw timestamp, not from dt, so in the example above it is 750, not
        // 450. Once an offset is applied, se.dt and se.dms are not the seconds and millisecond
        // parts of a single value.
        se.dms = timestamp % 1000;

        // Data values are copied before the switch. No case reads them; they are only printed by
        // reportEvent and carried in the returned event.
        setDataValues(se, data);

        // Each named case follows one pattern: set the defaults, test the category's active key
        // and usually the severity filter, and on failure log with a skip label and return null. A
        // case that breaks instead falls through to the shared reportEvent and return at the end
        // of the method.
        switch (eventCode) {
            case EventsFactory.TEST: {
                // Gets severity INFO and category NONE. Passing true copies the caller's range
                // into r0 to r3, with defaults for any missing entries.
                setSeverityAndFlag(se, "test", Severity.INFO.getId(), FilterFlag.NONE, range, true);
                // Test events are returned without being filtered or logged
                return se;
            }
            // Unlike most session cases, this one tests only session_active and never calls
            // skipEventBySeverityFilter, so a PVR_START passes whatever session_severity is set
            // to.
            case EventsFactory.PVR_START: {
                setSeverityAndFlag(se, "pvr_start", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                // getBoolean is called anew for every event; nothing from earlier calls is
                // remembered in this class.
                if (!config.getBoolean("session_active")) {
                    // The skip label names the group that dropped the event, and se.addRanges adds
                    // the "(a)" marker. Following the format noted in reportEvent, a dropped
                    // PVR_START logs as "pvr_start [id:304] (skip: session) (a)".
                    reportEvent(context, config, se, "session", se.addRanges);
                    // Callers receive null for a dropped event and must check for it before using
                    // the result.
                    return null;
                }
                // break leads to the shared reportEvent with a null skip label, and the filled
                // event is then returned.
                break;
            }
            // QoS cases test qos_active first. Because of ||, the severity filter runs only when
            // the category is active, and either check alone is enough to drop the event.
            case EventsFactory.PVR_ERRORS: {
                setSeverityAndFlag(se, "pvr_errors", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.PVR_QUALITY: {
                setSeverityAndFlag(se, "pvr_quality", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.PVR_STOP: {
                setSeverityAndFlag(se, "pvr_stop", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                // For session cases that use the filter, the NOTICE id set just above is compared
                // with session_severity. The event passes when that id is not above the limit.
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.PVR_STARTED: {
                setSeverityAndFlag(se, "pvr_started", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.PVR_RESTORED: {
                setSeverityAndFlag(se, "pvr_restored", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }

            // The three multicast recording cases share NOTICE, the session category and caller
            // ranges, and differ only in the name they log.
            case EventsFactory.MCAST_REC_SER_SETUP: {
                setSeverityAndFlag(se, "mcast_rec_ser_setup", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.MCAST_REC_STARTED: {
                setSeverityAndFlag(se, "mcast_rec_started", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.MCAST_REC_STOP: {
                setSeverityAndFlag(se, "mcast_rec_stop", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }

            case EventsFactory.CHANNEL_START: {
                setSeverityAndFlag(se, "channel_start", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.CHANNEL_STOP: {
                setSeverityAndFlag(se, "channel_stop", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.CHANNEL_STARTED: {
                setSeverityAndFlag(se, "channel_started", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            // Its ERROR default is compared against the same session_severity limit as the NOTICE
            // and INFO session events. Whether it passes therefore depends on how ERROR's id
            // relates to that one limit.
            case EventsFactory.CHANNEL_START_SLOW: {
                setSeverityAndFlag(se, "channel_start_slow", Severity.ERROR.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.CHANNEL_QUALITY: {
                setSeverityAndFlag(se, "channel_quality", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.CHANNEL_ERRORS: {
                setSeverityAndFlag(se, "channel_errors", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.CHANNEL_RESTORED: {
                setSeverityAndFlag(se, "channel_restored", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.VIDEO_STARTED: {
                setSeverityAndFlag(se, "video_started", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.AUDIO_STARTED: {
                setSeverityAndFlag(se, "audio_started", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.VIDEO_RESOLUTION: {
                setSeverityAndFlag(se, "video_resolution", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.AUDIO_LANGUAGE_CHANGE: {
                setSeverityAndFlag(se, "audio_language_change", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            }
            // These cases have no braces, unlike the ones above. They behave the same because each
            // ends in break or return and declares no local variables.
            case EventsFactory.DVB_REC_SER_SETUP:
                setSeverityAndFlag(se, "dvb_rec_ser_setup", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DVB_REC_STARTED:
                setSeverityAndFlag(se, "dvb_rec_started", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DVB_REC_STOP:
                setSeverityAndFlag(se, "dvb_rec_stop", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.PVR_START_SLOW:
                setSeverityAndFlag(se, "pvr_start_slow", Severity.ERROR.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            // SVR_ERROR_SINGLE, SVR_ERROR_PERSIST and SVR_ERROR_CLEARED all default to ERROR in
            // the qos category, so one comparison with qos_severity decides all three together.
            case EventsFactory.SVR_ERROR_SINGLE:
                setSeverityAndFlag(se, "svc_error_single", Severity.ERROR.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.SVR_ERROR_PERSIST:
                setSeverityAndFlag(se, "svr_error_persists", Severity.ERROR.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.SVR_ERROR_CLEARED:
                setSeverityAndFlag(se, "svr_error_cleared", Severity.ERROR.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            // With the last argument false, any range the caller passes is ignored and r0 to r3
            // take the defaults -1, -1, 4, -1. The "(a)" marker is also left off this event's log
            // line.
            case EventsFactory.PLATFORM_SOFTWARE_VERSION:
                setSeverityAndFlag(se, "plat_software_ver", Severity.NOTICE.getId(), FilterFlag.NONE, range, false);
                if (!config.getBoolean("none_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "none", se.addRanges);
                    return null;
                }
                break;
            // "svr_skip_absolute" is the name reportEvent prints for this code; logs show this
            // string, not the constant's name.
            case EventsFactory.SVR_SEEK:
                setSeverityAndFlag(se, "svr_skip_absolute", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.SVR_FASTBACK:
                setSeverityAndFlag(se, "svr_fastback", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.SVR_FASTFORWARD:
                setSeverityAndFlag(se, "svr_fastforward", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.SVR_RESUME:
                setSeverityAndFlag(se, "svr_resume", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            // The five playback control cases from SVR_PAUSE up to SVR_SEEK all use INFO in the
            // session category, so a single comparison of INFO's id with session_severity decides
            // all five.
            case EventsFactory.SVR_PAUSE:
                setSeverityAndFlag(se, "svr_pause", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;

            // Restored audio and video default to INFO, while CHANNEL_RESTORED, PVR_RESTORED and
            // VOD_RESTORED default to NOTICE. A session_severity limit can therefore let one group
            // through and drop the other.
            case EventsFactory.AUDIO_RESTORED:
                setSeverityAndFlag(se, "audio_restored", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VIDEO_RESTORED:
                setSeverityAndFlag(se, "video_restored", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;

            // Events in the NONE category are gated by none_active and none_severity, as are
            // PLATFORM_SOFTWARE_VERSION and CONFIG_LOADED. Like them, this case ignores caller
            // ranges.
            case EventsFactory.CHECKPOINT: {
                setSeverityAndFlag(se, "checkpoint", Severity.NOTICE.getId(), FilterFlag.NONE, range, false);
                if (!config.getBoolean("none_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "none", se.addRanges);
                    return null;
                }
                break;
            }
            // Heartbeats keep caller ranges and are gated by heartbeat_active and
            // heartbeat_severity.
            case EventsFactory.HEARTBEAT: {
                setSeverityAndFlag(se, "heartbeat", Severity.INFO.getId(), FilterFlag.HEARTBEAT, range, true);
                if (!config.getBoolean("heartbeat_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "heartbeat", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.HEARTBEAT_SECONDARY: {
                setSeverityAndFlag(se, "secondary_heartbeat", Severity.INFO.getId(), FilterFlag.HEARTBEAT, range, true);
                if (!config.getBoolean("heartbeat_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "heartbeat", se.addRanges);
                    return null;
                }
                break;
            }
            case EventsFactory.CPU_LOAD: {
                setSeverityAndFlag(se, "load_average", Severity.INFO.getId(), FilterFlag.CPU, range, false);
                if (!config.getBoolean("cpu_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "heartbeat", se.addRanges);
                    return null;
                }
                break;
            }
            // Location events ignore caller ranges and use their own location_active key and
            // location_severity limit.
            case EventsFactory.LOCATION: {
                setSeverityAndFlag(se, "location_info", Severity.INFO.getId(), FilterFlag.LOCATION, range, false);
                if (!config.getBoolean("location_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "location", se.addRanges);
                    return null;
                }
                break;
            }
            // All data-category cases, including READY_TO_PLAY and VOD_SERVER, test data_active
            // and data_severity. Among them, only DATA_UNDERRUN, DATA_OVER and DATA_ERROR default
            // to ERROR.
            case EventsFactory.DATA_STARTED:
                setSeverityAndFlag(se, "data_started", Severity.INFO.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DATA_COMPLETE:
                setSeverityAndFlag(se, "data_complete", Severity.INFO.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DATA_UNDERRUN:
                setSeverityAndFlag(se, "data_underrun", Severity.ERROR.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DATA_OVER:
                setSeverityAndFlag(se, "data_overflow", Severity.ERROR.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DATA_ERROR:
                setSeverityAndFlag(se, "data_error", Severity.ERROR.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DATA_LOAD_COMPLETE:
                setSeverityAndFlag(se, "data_load_complete", Severity.INFO.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.READY_TO_PLAY:
                setSeverityAndFlag(se, "content_ready_to_play", Severity.NOTICE.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.AV_STALLED:
                setSeverityAndFlag(se, "av_stalled", Severity.ERROR.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.AV_RESUMED:
                setSeverityAndFlag(se, "av_resume", Severity.ERROR.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            // RX and TX statistics log different names but share the network category, so one
            // network_active key and one network_severity limit control both.
            case EventsFactory.NETWORK_STATS_RX:
                setSeverityAndFlag(se, "net_traffic", Severity.INFO.getId(), FilterFlag.NETWORK, range, false);
                if (!config.getBoolean("network_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "network", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.NETWORK_STATS_TX:
                setSeverityAndFlag(se, "net_tx_traffic", Severity.INFO.getId(), FilterFlag.NETWORK, range, false);
                if (!config.getBoolean("network_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "network", se.addRanges);
                    return null;
                }
                break;
            // VOD_START, VOD_STOP, VOD_STARTED, VOD_START_SLOW and VOD_RESTORED go through the
            // session gates, while VOD_QUALITY and VOD_ERRORS go through the qos gates.
            case EventsFactory.VOD_START:
                setSeverityAndFlag(se, "vod_start", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_STOP:
                setSeverityAndFlag(se, "vod_stop", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_QUALITY:
                setSeverityAndFlag(se, "vod_quality", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_ERRORS:
                setSeverityAndFlag(se, "vod_errors", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("qos_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_SERVER:
                setSeverityAndFlag(se, "vod_server", Severity.INFO.getId(), FilterFlag.DATA, range, true);
                if (!config.getBoolean("data_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "data", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.NO_SERVICE:
                setSeverityAndFlag(se, "no_service", Severity.ERROR.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_STARTED:
                setSeverityAndFlag(se, "vod_started", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_START_SLOW:
                setSeverityAndFlag(se, "vod_start_slow", Severity.ERROR.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.VOD_RESTORED:
                setSeverityAndFlag(se, "vod_restored", Severity.NOTICE.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.NIC_ACTIVE:
                setSeverityAndFlag(se, "nic_active", Severity.INFO.getId(), FilterFlag.NETWORK, range, false);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "network", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.DEVICE_STATUS1:
                setSeverityAndFlag(se, "device_status1", Severity.INFO.getId(), FilterFlag.QOS, range, false);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.GENERIC_ATTRIBUTE:
                setSeverityAndFlag(se, "generic_attribute", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.MEMORY_USE:
                setSeverityAndFlag(se, "dev_mem_util", Severity.INFO.getId(), FilterFlag.MEMORY, range, false);
                if (!config.getBoolean("memory_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "network", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.CONSUMPTION_METHOD:
                setSeverityAndFlag(se, "consumption_method", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            // APPLICATION_STATUS is the only case in the APP category, so app_active and
            // app_severity affect nothing else in this switch.
            case EventsFactory.APPLICATION_STATUS:
                setSeverityAndFlag(se, "application_status", Severity.INFO.getId(), FilterFlag.APP, range, false);
                if (!config.getBoolean("app_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "app", se.addRanges);
                    return null;
                }
                break;
            // Here MEDIA_OFFSET_UPDATE is an ordinary session event; the offset argument of
            // createEvent gets no special handling for this code.
            case EventsFactory.MEDIA_OFFSET_UPDATE:
                setSeverityAndFlag(se, "media_offset_update", Severity.INFO.getId(), FilterFlag.SESSION, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            // CRITICAL is set by this case alone.
            case EventsFactory.CRASH_RESET:
                setSeverityAndFlag(se, "crash_reset", Severity.CRITICAL.getId(), FilterFlag.NONE, range, false);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "session", se.addRanges);
                    return null;
                }
                break;
            // CONFIG_LOADED checks none_active, so turning that key off also silences CHECKPOINT
            // and PLATFORM_SOFTWARE_VERSION.
            case EventsFactory.CONFIG_LOADED:
                setSeverityAndFlag(se, "config_loaded", Severity.NOTICE.getId(), FilterFlag.NONE, range, false);
                if (!config.getBoolean("none_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "none", se.addRanges);
                    return null;
                }
                break;

            case EventsFactory.STREAM_INFO:
                setSeverityAndFlag(se, "stream_info1", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.STREAM_INFO2:
                setSeverityAndFlag(se, "stream_info2", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            case EventsFactory.STREAM_INFO3:
                setSeverityAndFlag(se, "stream_info3", Severity.NOTICE.getId(), FilterFlag.QOS, range, true);
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "qos", se.addRanges);
                    return null;
                }
                break;
            // Codes not listed here keep whatever severity was set before the switch, because
            // setNameAndRanges does not touch flags. They pass only if session_active is set and the
            // code is matched by direct_event_code_list.
            default: {
                // With addRanges false, caller ranges are discarded for every unlisted code. All
                // such codes log under the shared name direct_event, and only the [id:...] part
                // tells them apart.
                setNameAndRanges(se, "direct_event", FilterFlag.DIRECT, range, false);
                // For the DIRECT category, skipEventBySeverityFilter ignores flags and matches the
                // code against direct_event_code_list instead.
                if (!config.getBoolean("session_active") || skipEventBySeverityFilter(config, se)) {
                    reportEvent(context, config, se, "direct", se.addRanges);
                    return null;
                }
                break;
            }
        }
        // Only events that passed reach this point. The null skip label gives a log header without
        // the "(skip: ...)" part.
        reportEvent(context, config, se, null, se.addRanges);
        // The returned object is the same one that was just logged.
        return se;
    }

    /**
     * Decides whether an event is dropped, based on the category stored in category by setNameAndRanges.
     * For every category except DIRECT, the event passes when its severity id is less than or
     * equal to that category's "<category>_severity" limit and is skipped when it is above the
     * limit. For example, a limit of 5 lets severity ids 0 to 5 through. A category that matches
     * no branch falls through with skip still false, so the event passes.
     */
    public static boolean skipEventBySeverityFilter(ConfigStore configStore, SendEvent se) {
        // equals is called on the constant's name, so a null category matches no branch and passes
        // instead of throwing.
        boolean skip = false;
        // flags holds the default written by setSeverityAndFlag. For DIRECT events it holds
        // whatever was set before the switch, though that branch never compares it.
        long eventSeverity = se.flags;
        long flagSeverity;
        String[] direct_event_code_list;
        if (FilterFlag.SESSION.getName().equals(se.category)){
            // Example: with session_severity 3, an event with flags 5 gives 5 <= 3 false, so skip
            // becomes true; flags 3 would pass.
            flagSeverity = configStore.getLong("session_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.DATA.getName().equals(se.category)){
            flagSeverity = configStore.getLong("data_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.LOCATION.getName().equals(se.category)){
            flagSeverity = configStore.getLong("location_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.HEARTBEAT.getName().equals(se.category)){
            flagSeverity = configStore.getLong("heartbeat_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.APP.getName().equals(se.category)){
            flagSeverity = configStore.getLong("app_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.DIRECT.getName().equals(se.category)){
            // Direct events pass only when their code is in the configured list of codes and ranges
            skip = true;
            // Splitting "304,300-310,,abc" yields four entries. String.split drops trailing empty
            // entries, but an empty entry in the middle still reaches the isEmpty check below.
            direct_event_code_list = configStore.getValue("direct_event_code_list").split(",");
            for (String category : direct_event_code_list) {
                // Skips empty strings left by adjacent commas. An entry of only spaces is not
                // empty; it fails to parse below and is logged.
                if (TextUtils.isEmpty(category)){
                    continue;
                }
                try {
                    // isDigitsOnly is tested on the untrimmed entry, so "304" takes this branch
                    // while " 304" goes to the range branch. There it parses as the one-code range
                    // 304 to 304, with the same result.
                    if (TextUtils.isDigitsOnly(category)){
                        long eventCode = Long.valueOf(category.trim()).longValue();
                        if (eventCode != se.eventId) {
                            continue;
                        }
                    }else{
                        String[] range  = category.split("-");
                        long eventCodeStart = Long.valueOf(range[0].trim());
                        // Taking the last part as the end means "300-310" covers 300 through 310
                        // inclusive. An entry with no dash has one part, so its start and end are
                        // equal.
                        long eventCodeEnd = Long.valueOf(range[range.length-1].trim());
                        // Both bounds are inclusive: with "300-310", codes 300 and 310 match,
                        // while 299 and 311 move on to the next entry.
                        if (se.eventId < eventCodeStart || se.eventId > eventCodeEnd){
                            continue;
                        }
                    }
                    // Reached only after a match. Later entries never set skip back to true, so
                    // one matching entry is enough even though the loop still visits the rest.
                    skip = false;
                } catch (Exception e) {
                    // A failed parse, as for "abc", is logged and only that entry is ignored. skip
                    // keeps whatever earlier entries left, so a list with no parseable match drops
                    // the event.
                    Log.e("skipEventByFilter", "Error while parsing DIRECT_EVENT_CODE_LIST", e);
                }
            }
        }else if (FilterFlag.NETWORK.getName().equals(se.category)){
            flagSeverity = configStore.getLong("network_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.NONE.getName().equals(se.category)){
            flagSeverity = configStore.getLong("none_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.QOS.getName().equals(se.category)){
            flagSeverity = configStore.getLong("qos_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.IP_ADDRESS.getName().equals(se.category)){
            flagSeverity = configStore.getLong("ip_address_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.CPU.getName().equals(se.category)){
            flagSeverity = configStore.getLong("cpu_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.MAC_ADDRESS.getName().equals(se.category)){
            flagSeverity = configStore.getLong("mac_address_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }else if (FilterFlag.MEMORY.getName().equals(se.category)){
            flagSeverity = configStore.getLong("memory_severity");
            if (eventSeverity <= flagSeverity){
                skip = false;
            }else {
                skip = true;
            }
        }
        // true means drop: createEvent then logs the event with a skip label and returns null.
        return skip;
    }

    /**
     * Sets the severity id, then the name, category and ranges. The order does not matter for the
     * result, because setNameAndRanges never reads flags.
     */
    public static void setSeverityAndFlag(SendEvent se, String eventName,
                                           int errorLevel, FilterFlag flagName, long[]range, boolean ranges){
        // The id overwrites any severity createEvent set from its severity argument.
        se.flags = errorLevel;
        setNameAndRanges(se, eventName, flagName, range, ranges);
    }
 
    /**
     * Sets the name and category strings that the filter and the log both use, and decides r0 to
     * r3. Caller ranges are copied only when addRanges is true and range is not null.
     */
    public static void setNameAndRanges(SendEvent se, String eventName, FilterFlag flagName, long[]range, boolean addRanges){
        se.name = eventName;
        se.category = flagName.getName();
        // addRanges records the range policy chosen for the event, and reportEvent shows it as the "(a)"
        // marker.
        se.addRanges = addRanges;
        // Example: range {10, 20} with addRanges true gives r0=10, r1=20, r2=4 and r3=-1. An empty
        // array ends with the same values as null.
        if (addRanges && range != null){
            if (range.length >= 1){
                se.r0 = range[0];
            }else{
                se.r0 = -1;
            }
            if (range.length >= 2){
                se.r1 = range[1];
            }else{
                se.r1 = -1;
            }
            if (range.length >= 3){
                se.r2 = range[2];
            }else{
                // r2 defaults to 4 while the other three default to -1. Entries past the fourth
                // are never read.
                se.r2 = 4;
            }
            if (range.length >= 4){
                se.r3 = range[3];
            }else{
                se.r3 = -1;
            }
        }else{
            // Reached when ranges are not wanted or none were given. These are the same four
            // defaults the per-index branches above fall back to.
            se.r0 = -1;
            se.r1 = -1;
            se.r2 = 4;
            se.r3 = -1;
        }
    }

    /**
     * @param skipFlag nullable
     */
    public static void reportEvent(Context context, ConfigStore config, SendEvent se, String skipFlag, boolean aFlag){
        // aFlag is the range policy the case chose, not whether a range was passed, so " (a)"
        // appears even when range was null.
        final String aStatus = aFlag ? " (a)" : "";

        // Format: name [id:code] (skip: filter) (a)
        final String firstItem = (skipFlag != null)
                ? Utils.appendStringPair(
                new StringBuilder()
                        .append(se.name)
                        .append(" [id:")
                        .append(se.eventId)
                        .append("] (skip: ")
                        .append(skipFlag)
                , ")", aStatus)
                : se.name + " [id:" + se.eventId + "]" + aStatus;

        // The header is sent with eight fixed "key=value" strings, d0 to d3 then r0 to r3, in that
        // order for every event. For data {7, 9} the first four read d0=7, d1=9, d2=0 and d3=0.
        EventLogger.logEvent(context, config, firstItem
                , new String[] {
                        Utils.newBuilderWithString("d0=").append(se.d0).toString(),
                        Utils.newBuilderWithString("d1=").append(se.d1).toString(),
                        Utils.newBuilderWithString("d2=").append(se.d2).toString(),
                        Utils.newBuilderWithString("d3=").append(se.d3).toString(),
                        Utils.newBuilderWithString("r0=").append(se.r0).toString(),
                        Utils.newBuilderWithString("r1=").append(se.r1).toString(),
                        Utils.newBuilderWithString("r2=").append(se.r2).toString(),
                        Utils.newBuilderWithString("r3=").append(se.r3).toString()});

    }

    /**
     * Missing data entries become 0, unlike ranges, whose defaults are -1 and 4. Entries past the
     * fourth are dropped: data {7, 9, 1, 2, 5} keeps 7, 9, 1 and 2.
     */
    public static void setDataValues(SendEvent se, long[]data){
        // A null array leaves all four values at 0, the same as an empty array.
        if (data != null){
            if (data.length >= 1){
                se.d0 = data[0];
            }else{
                se.d0 = 0;
            }
            if (data.length >= 2){
                se.d1 = data[1];
            }else{
                se.d1 = 0;
            }
            if (data.length >= 3){
                se.d2 = data[2];
            }else{
                se.d2 = 0;
            }
            if (data.length >= 4){
                se.d3 = data[3];
            }else{
                se.d3 = 0;
            }
        }else{
            se.d0 = 0;
            se.d1 = 0;
            se.d2 = 0;
            se.d3 = 0;
        }
    }

    /**
     * Create an {@link SendEvent SendEvent} instance with provided arguments.
     *
     * @param context   required by {@link SendEvent#SendEvent(Context, ConfigStore)}
     * @param config    config store required by {@link SendEvent#SendEvent(Context, ConfigStore)}
     * @param eventCode the event code
     * @param timestamp timestamp in millis
     * @param data      data of the event
     * @param range     range of the event
     * @return the {@link SendEvent SendEvent}
     */
    public static SendEvent createEventAtTime(Context context, ConfigStore config,
                                              int eventCode, long timestamp, /*int0-3*/long[] data, /*range0-3*/long[] range) {
        // Offset 0 means the offset log line is not written, and dt is simply the timestamp in
        // whole seconds.
        return createEvent(context, config, eventCode, timestamp, data, range, null, 0);
    }

    /**
     * Example: a timestamp of 125,750 and an offset of 5,300 produce dt 120 and dms 750. Because
     * the offset is positive, an "offset" log line records eventId, timestamp, offset and
     * dt_millis=120450.
     */
    public static SendEvent createEventWithOffset(Context context, ConfigStore config,
                                                  int eventCode, long timestamp, /*int0-3*/long[]data, /*range0-3*/long[] range, long offset) {
        return createEvent(context, config, eventCode, timestamp, data, range, null, offset);
    }

    /**
     * Creates new {@link SendEvent SendEvent} instance with provided arguments.
     *
     * <p>The timestamp value of returned SendEvent instance is the current time.
     *
     * @param eventCode the event code.
     * @param data      the data of the event.
     * @param range     the range of the event.
     * @return new instance of {@link SendEvent SendEvent}
     */
    public static SendEvent createEventNow(Context context, ConfigStore config,
                                           int eventCode, /*int0-3*/long[] data, /*range0-3*/long[] range) {
        // The timestamp is taken at call time in milliseconds since the epoch, so dms holds that
        // moment's millisecond remainder.
        return createEvent(context, config, eventCode, System.currentTimeMillis(), data, range, null, 0);
    }

    /**
     * As with every wrapper here, the result is null when the event's category is inactive or the
     * filter drops it.
     */
    public static SendEvent createEventNowWithOffset(Context context, ConfigStore config,
                                                     int eventCode, /*int0-3*/long[] data, /*range0-3*/long[] range, long offset) {
        // The offset is subtracted from the current time, so an offset later than now makes the
        // milliseconds dt and the event's dt seconds negative.
        return createEvent(context, config, eventCode, System.currentTimeMillis(), data, range, null, offset);
    }
}
