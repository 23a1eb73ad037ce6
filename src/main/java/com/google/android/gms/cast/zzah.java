/*
 * Pairs two zzaf band settings, passed in as the low shelf and the high shelf. It sends them
 * through a Parcel as nested fields 2 and 3 under one object header, with field 1 reserved.
 * Equality and hashing cover both bands.
 */
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.internal.CastUtils;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@ShowFirstParty
@SafeParcelable.Class(creator = "EqualizerSettingsCreator")
@SafeParcelable.Reserved({1})
public final class zzah extends AbstractSafeParcelable {

   @SafeParcelable.Field(getter = "getLowShelf", id = 2)
   public final zzaf a;

   @SafeParcelable.Field(getter = "getHighShelf", id = 3)
   public final zzaf b;

   @SafeParcelable.Constructor
   public zzah(@SafeParcelable.Param(id = 2) zzaf lowShelf,
               @SafeParcelable.Param(id = 3) zzaf highShelf) {
      this.a = lowShelf;
      this.b = highShelf;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof zzah)) {
         return false;
      }

      zzah cast = (zzah) object;
      // Both bands are compared through CastUtils.zza rather than by calling equals on a field, so
      // this line itself never dereferences a or b.
      return CastUtils.zza(a, cast.a)
              && CastUtils.zza(b, cast.b);
   }

   @Override
   public final int hashCode() {
      return Objects.hashCode(a, b);
   }

   @Override
   public final void writeToParcel(Parcel out, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(out);
      // Each band is written as a nested object under the id that zzag switches on, 2 for the low
      // shelf and 3 for the high shelf.
      SafeParcelWriter.writeParcelable(out, 2, a, flags, false);
      SafeParcelWriter.writeParcelable(out, 3, b, flags, false);
      SafeParcelWriter.finishObjectHeader(out, start);
   }

   public static final Parcelable.Creator<zzah> CREATOR = new zzag();

}
