/*
 * Holds one patient note from a patient-list reply, with Gson mapping its JSON keys. @Parcelize
 * generates the Parcelable code from the six constructor properties.
 */
package com.lanlero.models.patientlistresponse

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PatientNotes (

    @SerializedName("CreatedDate") var createdDate: String?,
    @SerializedName("ID") var iD: Int?,
    @SerializedName("Notes") var notes: String?,
    @SerializedName("PatientID") var patientID: Int?,
    @SerializedName("ProviderID") var providerID: Int?,
    @SerializedName("UpdatedDate") var updatedDate: String?
) : Parcelable
