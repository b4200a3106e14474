/*
 * Gson maps a response's Message, Result, StatusCode and Success keys onto nullable properties,
 * with Result holding the patient detail.
 */
package com.lanlero.models.patientspecificdetail

import com.google.gson.annotations.SerializedName

data class PatientSpecificResponse(

    @SerializedName("Message")
    var message: String?,
    @SerializedName("Result")
    var patientSpecificDetail: PatientSpecificDetail?,
    @SerializedName("StatusCode")
    var statusCode: Int?,
    @SerializedName("Success")
    var success: Boolean?
)
