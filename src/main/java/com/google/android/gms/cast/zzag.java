/*
 * Rebuilds a zzah from a Parcel by reading fields up to the end position taken from the object
 * header. Ids 2 and 3 are decoded as zzaf low and high shelf values, and any other id is skipped.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zzag implements Parcelable.Creator<zzah> {
    @Override
    public zzah createFromParcel(Parcel parcel) {
        // A shelf whose id never appears stays null, and a repeated id keeps the last value read.
        zzaf lowShelf = null;
        zzaf highShelf = null;
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            final int param = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(param)) {
                case 2:
                    lowShelf = SafeParcelReader.createParcelable(parcel, param, zzaf.CREATOR);
                    break;
                case 3:
                    highShelf = SafeParcelReader.createParcelable(parcel, param, zzaf.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, param);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzah(lowShelf, highShelf);
    }

    @Override
    public zzah[] newArray(int i) {
        return new zzah[i];
    }
}
