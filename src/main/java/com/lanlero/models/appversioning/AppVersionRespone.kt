/*
 * Plain data holder for a versioning reply that carries an optional AppVersionResult.
 */
package com.lanlero.models.appversioning

data class AppVersionRespone(
    var StatusCode: Int,
    var Success: Boolean,
    var Message: String,
    var Result: AppVersionResult?
)
