/*
 * Rebuilds a zzk from a SafeParcel-encoded parcel. It validates the object header to learn where
 * the object ends and reads field headers up to that position. It keeps the two string fields it
 * knows and skips any others. It then checks that reading stopped exactly at the end. newArray
 * supplies the typed array that Parcelable needs.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.crash.zzk;

public final class StringPairCreator implements Parcelable.Creator<zzk> {
    @Override
    public final zzk createFromParcel(Parcel parcel) {
        // end is the absolute data position at which this object's fields stop.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        // zzk writes first as field 2 and second as field 3; an absent field stays null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                first = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                second = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading overran end, so a malformed length cannot go unnoticed.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzk(first, second);
    }

    @Override
    public final zzk[] newArray(int size) {
        return new zzk[size];
    }

}
