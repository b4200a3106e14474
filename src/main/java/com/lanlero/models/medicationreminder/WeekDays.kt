/*
 * Holds one nullable flag per weekday as a Kotlin data class, so equality compares all seven.
 */
package com.lanlero.models.medicationreminder

data class WeekDays(
    var Friday: Boolean?,
    var Monday: Boolean?,
    var Saturday: Boolean?,
    var Sunday: Boolean?,
    var Thursday: Boolean?,
    var Tuesday: Boolean?,
    var Wednesday: Boolean?
)
