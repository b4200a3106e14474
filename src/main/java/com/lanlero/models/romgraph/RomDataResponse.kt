package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName as ccw
/**
 * Every field may be null, so check success and result separately.
 */
data class RomDataResponse(
    @ccw("Message") val message: String? = null,
    @ccw("StatusCode") val statusCode: Int? = null,
    @ccw("Success") val success: Boolean? = null,
    @ccw("Result") val result: RomData? = null
)
