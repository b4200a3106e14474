/*
 * Wraps a profile reply's status code, success flag and message, with the profile itself read from
 * the "Result" key.
 */
package com.lanlero.models.providerdetail

import com.google.gson.annotations.SerializedName

data class HPProfileResponse(
    @SerializedName("StatusCode")
    var statusCode: Int?,
    @SerializedName("Success")
    var success: Boolean?,
    @SerializedName("Message")
    var message: String?,
    @SerializedName("Result")
    var hpProfile: HPProfile?
)
