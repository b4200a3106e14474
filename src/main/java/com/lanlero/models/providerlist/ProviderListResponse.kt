/*
 * Gson-mapped response envelope carrying a message, a status code, a success flag and the provider
 * list read from the Result key.
 */
package com.lanlero.models.providerlist

import com.google.gson.annotations.SerializedName

data class ProviderListResponse(
        @SerializedName("Message") var message: String,
        @SerializedName("Result") var providerListModel: List<ProviderListModel>,
        @SerializedName("StatusCode") var statusCode: Int,
        @SerializedName("Success") var success: Boolean
)
