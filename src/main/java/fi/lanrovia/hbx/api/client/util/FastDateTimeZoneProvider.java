package fi.lanrovia.hbx.api.client.util;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

/**
 * Wraps {@link TimeZone} to be used as {@link Provider}. Zones are resolved to a fixed
 * offset valid for the current date.
 */
public class FastDateTimeZoneProvider implements Provider {

    /**
     * Filled once from the platform time zone IDs; every call returns this same set.
     */
    public static final Set AVAILABLE_IDS = new HashSet();

    static {
        AVAILABLE_IDS.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
    }

    @Override
    public Set getAvailableIDs() {
        return AVAILABLE_IDS;
    }

    @Override
    public DateTimeZone getZone(String id) {
        if (id == null)
            return DateTimeZone.UTC;

        TimeZone tz = TimeZone.getTimeZone(id);
        if (tz == null)
            return DateTimeZone.UTC;

        int offset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            offset = offset + tz.getDSTSavings();
        }

        return DateTimeZone.forOffsetMillis(offset);
    }
}
