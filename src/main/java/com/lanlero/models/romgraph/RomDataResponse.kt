/*
 * Wraps one server reply: Gson fills message, status code and success flag, with the payload in
 * result.
 */
package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName
data class RomDataResponse(
    @SerializedName("Message") val message: String? = null,
    @SerializedName("StatusCode") val statusCode: Int? = null,
    @SerializedName("Success") val success: Boolean? = null,
    @SerializedName("Result") val result: RomData? = null
)
