/*
 * Builds and dispatches heartbeat events for a playback session, or for a config alone when no
 * session exists. sendHeartbeat either dispatches status event 70 by itself, or, with
 * sendPlatforms, dispatches event 82 (uptime, IP, netmask, prefix length). In that case it also
 * starts a headset check that reports through HeadsetStatusReporter and sends signal strength as
 * event 418. That comes from WiFi RSSI directly or later from a SignalStrengthListener. The last
 * network, battery and volume fields are shared state that HeadsetStatusReporter reads and
 * overwrites. getSessionData supplies the session's state params or a fixed idle placeholder.
 */
package app.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lannebex.vdc.EventsFactory;
import com.lannebex.vdc.HeadsetUtils;
import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.MonitorUtils;

import java.util.Locale;

/**
 * The Heartbeat class represents a specific send heartbeat  event raising.
 */
public final class Heartbeat {

    /**
     * Maps a ConnectivityManager type id to the code sent in event 418. sendHeartbeat takes the
     * first entry whose typeId equals the active network type and falls back to OTHER when none
     * matches.
     */
    public enum NetworkType {
        /**
         * Connected to Wifi
         */
        WIFI(ConnectivityManager.TYPE_WIFI, 1000),

        /**
         * Connected to WiMax
         */
        WIMAX(ConnectivityManager.TYPE_WIMAX, 1001),
        BLUETOOTH(ConnectivityManager.TYPE_BLUETOOTH, 1002),
        ETHERNET(ConnectivityManager.TYPE_ETHERNET, 1003),

        /**
         * Cellular.
         */
        MOBILE(ConnectivityManager.TYPE_MOBILE, 1004),

        OTHER(-1, 1005);

        public final int code;
        public final int typeId;

        /**
         * The constructor takes typeId first and code second, so in WIFI the 1000 is the code.
         */
        NetworkType(int typeId, int code) {
            this.typeId = typeId;
            this.code = code;
        }
    }

    /**
     * Maps a TelephonyManager network type to the subtype code sent in event 418. CDMA and SCDMA
     * share code 2. UNKNOWN matches telephony type 0 and sends -1.
     */
    public enum NetworkSubtype {
        UNKNOWN(0, -1),

        /**
         * 802.11x
         */
        WIFI(0),

        /**
         * Cellular.
         */
        WWAN(1),

        /**
         * code-division multiple access (2G)
         */
        CDMA(TelephonyManager.NETWORK_TYPE_CDMA, 2),

        /**
         * Time Division Synchronous Code Division Multiple Access (2G)
         */
        SCDMA(TelephonyManager.NETWORK_TYPE_TD_SCDMA, 2),

        /**
         * Enhanced Data rates for Global Evolution (2.75G)
         */
        EDGE(TelephonyManager.NETWORK_TYPE_EDGE, 3),

        /**
         * General Packet Radio Service (2.5G)
         */
        GPRS(TelephonyManager.NETWORK_TYPE_GPRS, 4),

        LTE(TelephonyManager.NETWORK_TYPE_LTE, 5),

        /**
         * High-Speed Downlink Packet Access (3G)
         */
        HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA, 6),

        /**
         * High-Speed Uplink Packet Access(3G)
         */
        HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA, 7),

        /**
         * High Rate Packet Data (3G EVDO)
         */
        HRPD(TelephonyManager.NETWORK_TYPE_EHRPD, 8),

        /**
         * Universal Mobile Telecommunications System (3G)
         */
        UMTS(TelephonyManager.NETWORK_TYPE_UMTS, 9),

        /**
         * Evolution-Data Optimized (EVDO) revision 0 (3G)
         */
        EVD_0(TelephonyManager.NETWORK_TYPE_EVDO_0, 10),

        /**
         * Evolution-Data Optimized (EVDO) revision A (3G)
         */
        EVD_A(TelephonyManager.NETWORK_TYPE_EVDO_A, 11),

        /**
         * Evolution-Data Optimized (EVDO) revision B (3G)
         */
        EVD_B(TelephonyManager.NETWORK_TYPE_EVDO_B, 12),

        /**
         * Radio Transmission Technology (2G)
         */
        RTT(TelephonyManager.NETWORK_TYPE_1xRTT, 13),

        /**
         * High Speed Packet Access (3G) (3.5G)
         */
        HSPA(TelephonyManager.NETWORK_TYPE_HSPA, 14),

        /**
         * High Speed Packet Access+ (3G) (4G)
         */
        HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP, 15),

        /**
         * Integrated Digital Enhanced Network (2G)
         */
        IDEN(TelephonyManager.NETWORK_TYPE_IDEN, 16),

        /**
         * Global System for Mobile Communications
         */
        GSM(TelephonyManager.NETWORK_TYPE_GSM, 18),

        WLAN(TelephonyManager.NETWORK_TYPE_IWLAN, 19);

        public final int code;

        /**
         * Entries built with the one-argument constructor (WIFI and WWAN) keep Integer.MAX_VALUE,
         * so SignalStrengthListener's lookup by telephony type never selects them.
         */
        public int telephonyType = Integer.MAX_VALUE;

        NetworkSubtype(int code) {
            this.code = code;
        }

        NetworkSubtype(int mappedTelephonyType, int code) {
            this.code = code;
            this.telephonyType = mappedTelephonyType;
        }


    }

    public ConfigStore config;
    /**
     * Stays null when constructed with only a config; getSessionData then returns the placeholder.
     */
    public PlaybackMonitor session = null;

    /**
     * -1 means nothing has been reported yet. HeadsetStatusReporter treats any -1 as a first send.
     */
    public int lastNetworkType = -1;
    public int lastBatteryLevel = -1;
    public int lastVolumeLevel = -1;

    public Scheduler scheduler;

    public Heartbeat(final Context context, final ConfigStore sessionConfig) {
        config = sessionConfig;
    }

    /**
     * The session must be non-null, since config is read from it.
     */
    public Heartbeat(final Context context, final PlaybackMonitor session) {
        this.session = session;
        config = this.session.sessionConfig;
    }

    /**
     * Always returns four values. Without a session they are -1, -1, the IDLE media type value and
     * -1.
     */
    public final long[] getSessionData() {

        if (session != null)
            return session.getStateParams();
        else
            return new long[]{-1, -1, Monitor.MediaType.IDLE.getValue(), -1};

    }


    /**
     * Dispatch a heartbeat event
     *
     * @param context       - app context
     * @param sendPlatforms - true to send the full heartbeat with network, headset and signal data, false to send only the status event
     */

    public void sendHeartbeat(final Context context, final boolean sendPlatforms) {
        EventLogger.logEvent(context, config, "start heartbeat");
        // Seconds since boot, not counting deep sleep, as SystemClock.uptimeMillis defines it.
        final long uptime = SystemClock.uptimeMillis() / 1000;
        final String ipAddress = config.getBoolean("ip_address_active") ? MonitorUtils.getIpAddress() : "0.0.0.0";
        final long ip = MonitorUtils.ipToLong(ipAddress);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int mask = wifiManager.getDhcpInfo().netmask;
        final String maskString = String.format(Locale.US, "%d.%d.%d.%d",
                mask & 0xff, mask >> 8 & 0xff, mask >> 16 & 0xff, mask >> 24 & 0xff);
        final long netMask = MonitorUtils.ipToLong(maskString);
        // count the set bits of the mask to get the prefix length
        long remainingBits = netMask;
        long cidr = 0;
        // Each pass clears the lowest set bit, so the loop runs once per set bit. A mask with 24
        // set bits yields cidr 24, and a zero mask yields 0.
        while (0 < remainingBits) {
            remainingBits &= remainingBits - 1;
            cidr++;
        }

        if (sendPlatforms) {
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, config, 82,
                    new long[]{uptime, ip, netMask, cidr}, getSessionData()));

            // The reporter dispatches event 419 from its own volume callback, possibly after this
            // method returns.
            HeadsetUtils.isHeadsetBluetoothOn(context, new HeadsetStatusReporter(this, context, true));

            Integer networkTypeHeartbeat = null;
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network no event 418 is sent at all, only events 82 and 419.
            if (cm != null && cm.getActiveNetworkInfo() != null) {
                networkTypeHeartbeat = cm.getActiveNetworkInfo().getType();
            }

            if (networkTypeHeartbeat != null) {
                NetworkType networkTypeClc = NetworkType.OTHER;

                for (NetworkType nt: NetworkType.values()) {
                    if (nt.typeId == networkTypeHeartbeat) {
                        networkTypeClc = nt;
                        break;
                    }
                }

                final int netType = networkTypeClc.code;

                // The active network is queried again here; only a connected WiFi network takes
                // the RSSI path.
                NetworkInfo info = cm.getActiveNetworkInfo();
                boolean internetConnected = false;

                if (info != null) {
                    // A WiFi network that is not yet connected falls through to the telephony
                    // listener.
                    internetConnected = info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
                }

                if (internetConnected) {
                    final WifiInfo currentWifi = wifiManager.getConnectionInfo();
                    final int power = currentWifi.getRssi();
                    // RSSI is a negative dBm value sent as its magnitude, for example -65 becomes
                    // 65.
                    EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, config, 418,
                            new long[]{netType, Math.abs(power), NetworkSubtype.WIFI.code}, getSessionData()));
                } else {
                    // The listener reports once on its first signal-strength callback and then
                    // unregisters itself.
                    SignalStrengthListener signalStrengthListener = new SignalStrengthListener(this, context, netType);
                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    tm.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        } else {
            // The status-only heartbeat carries no data array.
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, config, 70, null, getSessionData()));
        }
    }

}
