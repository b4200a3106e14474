/*
 * Holds the dashboard summary (alert and patient totals plus a list of chart points), which Gson
 * fills from JSON and which can be written to a Parcel. writeToParcel puts a 1 or 0 flag before
 * each nullable field, and createFromParcel reads those flags and values back in the same order.
 * The chart list is written as its size and then one flag per element, and each non-null element
 * uses PatientChartResult's own parcel format.
 */
package com.lanlero.models.providerdashboard

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProviderDashboardData(

    @SerializedName("PatientAlerts")
    var patientAlerts: Int?,
    @SerializedName("PatientChartResult")
    var patientChartResult: List<PatientChartResult?>?,
    @SerializedName("TotalPatients")
    var totalPatients: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        patientAlerts?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        patientChartResult?.let {
            parcel.writeInt(1)
            // The size comes first so the reader knows how many element flags to read. An empty
            // list writes 1 and then 0, and it reads back as an empty list, not null.
            parcel.writeInt(it.size)
            it.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    // The element's bytes are written in place with no length prefix, so
                    // PatientChartResult.CREATOR must read them back at exactly this position.
                    it.writeToParcel(parcel, 0)
                } else
                    parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)

        totalPatients?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProviderDashboardData> {
            override fun createFromParcel(parcel: Parcel) = ProviderDashboardData(
                patientAlerts = if (parcel.readInt() != 0) parcel.readInt() else null,
                patientChartResult = if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    val patientChartResult = ArrayList<PatientChartResult?>(count)
                    for (i in 0 until count) {
                        val item = if (parcel.readInt() != 0) {
                            val patientChartResultInst = PatientChartResult.CREATOR.createFromParcel(parcel)
                            patientChartResultInst
                        } else null
                        patientChartResult.add(item)
                    }
                    patientChartResult
                } else null,
                totalPatients = if (parcel.readInt() != 0) parcel.readInt() else null
            )

            override fun newArray(size: Int) = arrayOfNulls<ProviderDashboardData?>(size)
        }
    }
}
