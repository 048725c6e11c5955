/*
 * Holds two strings and writes them to a Parcel in the safe-parcel format, as fields 2 and 3
 * inside an object header, with StringPairCreator as its reader.
 */
package com.google.android.gms.internal.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import creators.StringPairCreator;

public final class zzk extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzk> CREATOR = new StringPairCreator();
    private String first;
    private String second;

    public zzk(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false means a null string is left out of the parcel instead of written as null,
        // so a reader sees that field as absent.
        SafeParcelWriter.writeString(parcel, 2, this.first, false);
        SafeParcelWriter.writeString(parcel, 3, this.second, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

}
