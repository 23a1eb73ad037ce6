package com.lannebex.vdc;

import android.content.Context;

import app.monitor.ConfigStore;

import java.util.Hashtable;

/**
 * One monitoring event as EventsFactory builds it, EventDatabase stores it (one column per field)
 * and EventNetworkService uploads it.
 */
public class SendEvent {

    /** Category of an event: its name is the prefix of the "_active" and "_severity" settings. */
    public enum FilterFlag {
        NONE("none"), SESSION("session"), QOS("qos"), HEARTBEAT("heartbeat"), CPU("cpu"),
        LOCATION("location"), DATA("data"), NETWORK("network"), MEMORY("memory"), APP("app"),
        DIRECT("direct"), IP_ADDRESS("ip_address"), MAC_ADDRESS("mac_address");

        public final String name;

        FilterFlag(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public Context context;
    public ConfigStore config;
    public String name;
    /** category (FilterFlag name) */
    public String category;
    /** timestamp in ms */
    public long timestamp;
    public Hashtable properties;
    /** whether range values are kept */
    public boolean addRanges;
    /** event id (code) */
    public long eventId;
    /** flags: the severity id */
    public long flags;
    /** flags added to the severity */
    public long flagsAddition;
    /** dt: seconds */
    public long dt;
    /** dms: millisecond remainder */
    public long dms;
    /** data values d0..d3 */
    public long d0, d1, d2, d3;
    /** range values r0..r3 */
    public long r0, r1, r2, r3;
    public long dlt, sq, md;

    public SendEvent(Context context, ConfigStore config) {
        this.context = context;
        this.config = config;
        properties = new Hashtable();
    }

    /** A stored row, in the column order of EventDatabase.loadEvents. */
    public SendEvent(Context context, ConfigStore config, String name, long timestamp, Hashtable properties,
                     long eventId, long flags, long flagsAddition, long dt, long dms,
                     long d0, long d1, long d2, long d3, long r0, long r1, long r2, long r3,
                     long dlt, long sq, long md) {
        this(context, config);
        this.name = name;
        this.timestamp = timestamp;
        this.properties = properties;
        this.eventId = eventId;
        this.flags = flags;
        this.flagsAddition = flagsAddition;
        this.dt = dt;
        this.dms = dms;
        this.d0 = d0;
        this.d1 = d1;
        this.d2 = d2;
        this.d3 = d3;
        this.r0 = r0;
        this.r1 = r1;
        this.r2 = r2;
        this.r3 = r3;
        this.dlt = dlt;
        this.sq = sq;
        this.md = md;
    }
}
