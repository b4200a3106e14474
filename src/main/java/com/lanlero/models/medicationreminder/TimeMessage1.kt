/*
 * Plain reminder time with hours, minutes and message, without Parcel support.
 */
package com.lanlero.models.medicationreminder

data class TimeMessage1(
    var Hours: Int?,
    var Message: String?,
    var Minutes: Int?
)
