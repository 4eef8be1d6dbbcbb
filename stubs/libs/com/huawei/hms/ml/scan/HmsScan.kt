// Stand-in for Huawei scan kit's com.huawei.hms.ml.scan.HmsScan (the kit is not served): a scanned
// code as the kit's scan activity hands it back in its result's "SCAN_RESULT" extra.
package com.huawei.hms.ml.scan

import android.os.Parcel
import android.os.Parcelable

class HmsScan(
    /** The text the code holds. */
    val originalValue: String,
    /** One of the _SCAN_TYPE bits. */
    val scanType: Int,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(originalValue)
        dest.writeInt(scanType)
    }

    companion object {
        const val QRCODE_SCAN_TYPE = 1
        const val DATAMATRIX_SCAN_TYPE = 4

        @JvmField
        val CREATOR = object : Parcelable.Creator<HmsScan> {
            override fun createFromParcel(source: Parcel) = HmsScan(source.readString()!!, source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<HmsScan>(size)
        }
    }
}
