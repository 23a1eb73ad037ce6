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

    public Context a;
    public ConfigStore b;
    /** name */
    public String c;
    /** category (FilterFlag name) */
    public String d;
    /** timestamp in ms */
    public long e;
    /** properties */
    public Hashtable f;
    /** whether range values are kept */
    public boolean g;
    /** event id (code) */
    public long h;
    /** flags: the severity id */
    public long i;
    /** flags added to the severity */
    public long j;
    /** dt: seconds */
    public long k;
    /** dms: millisecond remainder */
    public long l;
    /** data values d0..d3 */
    public long m, n, o, p;
    /** range values r0..r3 */
    public long q, r, s, t;
    /** dlt, sq, md */
    public long u, v, w;

    public SendEvent(Context context, ConfigStore config) {
        a = context;
        b = config;
        f = new Hashtable();
    }

    /** A stored row, in the column order of EventDatabase.loadEvents. */
    public SendEvent(Context context, ConfigStore config, String name, long timestamp, Hashtable properties,
                     long eventId, long flags, long flagsAddition, long dt, long dms,
                     long d0, long d1, long d2, long d3, long r0, long r1, long r2, long r3,
                     long dlt, long sq, long md) {
        this(context, config);
        c = name;
        e = timestamp;
        f = properties;
        h = eventId;
        i = flags;
        j = flagsAddition;
        k = dt;
        l = dms;
        m = d0;
        n = d1;
        o = d2;
        p = d3;
        q = r0;
        r = r1;
        s = r2;
        t = r3;
        u = dlt;
        v = sq;
        w = md;
    }
}
