package creators;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.crash.zzk;

public final class StringPairCreator implements Parcelable.Creator<zzk> {
    @Override
    public final zzk createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String o = null;
        String p = null;
        // zzk writes o as field 2 and p as field 3; an absent field stays null.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 2) {
                o = SafeParcelReader.createString(parcel, header);
            } else if (fieldId == 3) {
                p = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzk(o, p);
    }

    @Override
    public final zzk[] newArray(int size) {
        return new zzk[size];
    }

}
