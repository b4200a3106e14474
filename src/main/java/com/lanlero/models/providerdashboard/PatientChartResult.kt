/*
 * Carries one chart point (a follow-up week, its average ROM and a patient count), which Gson
 * reads from JSON and which can be written to a Parcel. A Parcel stores no field names, so
 * writeToParcel and CREATOR.createFromParcel must handle averageROM, followUpWeek and patientCount
 * in exactly the same order.
 */
package com.lanlero.models.providerdashboard

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PatientChartResult(

    @SerializedName("AverageROM")
    var averageROM: Double?,
    @SerializedName("FollowUpWeek")
    var followUpWeek: String?,
    @SerializedName("PatientCount")
    var patientCount: Int?
) : Parcelable {

    // Nullable numbers are preceded by a 1/0 flag telling whether a value follows
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        averageROM?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        // writeString accepts null itself, so followUpWeek needs no flag, and readString returns
        // that null on the way back.
        parcel.writeString(followUpWeek)
        patientCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PatientChartResult> {
            override fun createFromParcel(parcel: Parcel) = PatientChartResult(
                averageROM = if (parcel.readInt() != 0) parcel.readDouble() else null,
                followUpWeek = parcel.readString(),
                patientCount = if (parcel.readInt() != 0) parcel.readInt() else null
            )

            override fun newArray(size: Int) = arrayOfNulls<PatientChartResult?>(size)
        }
    }
}
