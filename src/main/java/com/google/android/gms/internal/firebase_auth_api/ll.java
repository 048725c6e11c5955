/*
 * Builds a zzru from a safe-parcel stream holding up to three string fields with ids 1, 2 and 3.
 * The header gives the end position, and the loop reads one field at a time until it gets there.
 */
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ll implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        String third = null;
        // Any field not present in the parcel stays null, and unknown field ids are skipped, so
        // extra fields do not break the read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(parcel, header);
                    } else {
                        third = SafeParcelReader.createString(parcel, header);
                    }
                } else {
                    second = SafeParcelReader.createString(parcel, header);
                }
            } else {
                first = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws if reading went past the end stated in the header, so a malformed parcel fails
        // here and no object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzru(first, second, third);
    }

    @Override
    public final Object[] newArray(int size) {
        // Sized by the caller, every slot starting as null.
        return new zzru[size];
    }

}
