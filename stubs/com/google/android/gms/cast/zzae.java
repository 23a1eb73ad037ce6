// Stand-in for Play services Cast's parcel creator of zzaf (play-services-cast is not served here):
// it reads back the fields the first commit's zzaf writes.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a zzaf back: the field ids 2 to 4 that zzaf.writeToParcel writes; unknown ids are skipped.
 */
public final class zzae implements Parcelable.Creator<zzaf> {
    @Override
    public zzaf createFromParcel(Parcel parcel) {
        float frequency = 0f;
        float qFactor = 0f;
        float gainDb = 0f;
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            final int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    frequency = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 3:
                    qFactor = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 4:
                    gainDb = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzaf(frequency, qFactor, gainDb);
    }

    @Override
    public zzaf[] newArray(int size) {
        return new zzaf[size];
    }
}
