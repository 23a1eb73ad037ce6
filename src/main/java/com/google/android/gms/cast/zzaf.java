/*
 * Holds one equalizer band as three floats, taken from constructor parameters named frequency,
 * qFactor and gainDb. Instances compare and hash by all three values. They write themselves to a
 * Parcel as fields 2, 3 and 4 inside one object header, with field 1 reserved, and are read back
 * through CREATOR.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Contains the settings for one band of an equalizer.
 */
@ShowFirstParty
@SafeParcelable.Class(creator = "EqualizerBandSettingsCreator")
@SafeParcelable.Reserved({1})
public final class zzaf extends AbstractSafeParcelable {

    @SafeParcelable.Field(id = 2, getter = "getFrequency")
    public final float a;
    @SafeParcelable.Field(id = 3, getter = "getQFactor")
    public final float b;
    @SafeParcelable.Field(id = 4, getter = "getGainDb")
    public final float c;

    // The parameter ids match the ids writeToParcel uses, so each value read back lands in the
    // slot it came from.
    @SafeParcelable.Constructor
    public zzaf(@SafeParcelable.Param(id = 2) float frequency,
                @SafeParcelable.Param(id = 3) float qFactor,
                @SafeParcelable.Param(id = 4) float gainDb) {
        this.a = frequency;
        this.b = qFactor;
        this.c = gainDb;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof zzaf)) {
            return false;
        }

        zzaf cast = (zzaf) object;
        // Primitive float == is used here, so NaN never equals NaN and 0.0f equals -0.0f.
        return a == cast.a
                && b == cast.b
                && c == cast.c;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(a, b, c);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The returned start position lets finishObjectHeader fill in the object's length once all
        // fields are written.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeFloat(out, 2, a);
        SafeParcelWriter.writeFloat(out, 3, b);
        SafeParcelWriter.writeFloat(out, 4, c);
        SafeParcelWriter.finishObjectHeader(out, start);
    }

    public static final Parcelable.Creator<zzaf> CREATOR = new zzae();
}
