/*
 * Checks that a zzk written into a Parcel and read back through its CREATOR writes the same bytes
 * again, that the order of its two strings matters, and that a null second string survives the
 * round trip.
 */
package com.google.android.gms.internal.crash

import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZzkParcelTest {

    private fun marshall(value: zzk): ByteArray {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // The bytes are taken before recycle returns the parcel to the pool.
        return parcel.marshall().also { parcel.recycle() }
    }

    private fun readBack(bytes: ByteArray): zzk {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end of the data, so it is moved back to 0 before
        // reading.
        parcel.setDataPosition(0)
        return zzk.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun creatorReadsBackWhatZzkWrites() {
        // A copy that writes the same bytes holds both strings in their own fields.
        val bytes = marshall(zzk("event", "detail"))
        assertArrayEquals(bytes, marshall(readBack(bytes)))
        assertFalse(bytes.contentEquals(marshall(zzk("detail", "event"))))
        val partial = marshall(zzk("event", null))
        assertArrayEquals(partial, marshall(readBack(partial)))
    }
}
