package com.lanlero.models.providerdetail

import serialization.SerializedName

/**
 * Response envelope: the profile arrives under the "Result" key and may be null.
 */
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
