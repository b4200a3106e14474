/*
 * Gson-mapped provider entry holding an optional image path, a display name, an ID and a selection
 * flag whose constructor default is false.
 */
package com.lanlero.models.providerlist

import com.google.gson.annotations.SerializedName

data class ProviderListModel(
        @SerializedName("ImagePath") var imagePath: String?,
        @SerializedName("Name") var name: String,
        @SerializedName("ProviderID") var providerID: Int,
        @SerializedName("IsProviderSelected") var isProviderSelected: Boolean = false
)
