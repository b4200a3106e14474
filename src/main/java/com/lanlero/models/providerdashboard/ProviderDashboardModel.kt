/*
 * Gson maps a response's Message, Result, StatusCode and Success keys onto nullable properties,
 * with Result holding the dashboard data.
 */
package com.lanlero.models.providerdashboard

import com.google.gson.annotations.SerializedName

data class ProviderDashboardModel(

    @SerializedName("Message")
    var message: String?,
    @SerializedName("Result")
    var providerDashboardData: ProviderDashboardData?,
    @SerializedName("StatusCode")
    var statusCode: Int?,
    @SerializedName("Success")
    var success: Boolean?
)
