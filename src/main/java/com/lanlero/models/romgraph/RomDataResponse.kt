package com.lanlero.models.romgraph

import app.ble.scan.ccw

/**
 * Every field may be null, so check success and result separately.
 */
data class RomDataResponse(
    @ccw(a = "Message") val message: String? = null,
    @ccw(a = "StatusCode") val statusCode: Int? = null,
    @ccw(a = "Success") val success: Boolean? = null,
    @ccw(a = "Result") val result: RomData? = null
)
