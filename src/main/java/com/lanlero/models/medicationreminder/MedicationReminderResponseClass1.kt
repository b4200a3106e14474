/*
 * Wraps a reminder Result with its message, status code and success flag.
 */
package com.lanlero.models.medicationreminder

data class MedicationReminderResponseClass1(
    var Message: String?,
    var Result: Result?,
    var StatusCode: Int?,
    var Success: Boolean?
)
