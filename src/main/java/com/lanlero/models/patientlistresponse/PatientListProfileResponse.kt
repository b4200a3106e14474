/*
 * Gson target for a patient-list reply, holding a message, a status code, a success flag and a
 * mutable PatientProfile list, all nullable.
 */
package com.lanlero.models.patientlistresponse

import com.google.gson.annotations.SerializedName

data class PatientListProfileResponse (
    @SerializedName("Message") var message: String?,
    @SerializedName("Result") var result: MutableList<PatientProfile>?,
    @SerializedName("StatusCode") var statusCode: Int?,
    @SerializedName("Success") var success: Boolean?
)
