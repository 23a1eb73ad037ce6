// Stand-in for play-services-cast's internal CastUtils (not served here): the null-safe equality
// test that zzah.equals calls.
package com.google.android.gms.cast.internal;

public final class CastUtils {
    private CastUtils() {
    }

    public static boolean zza(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
