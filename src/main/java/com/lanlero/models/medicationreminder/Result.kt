/*
 * Reminder payload: the on/off flag, the timed messages and the weekdays.
 */
package com.lanlero.models.medicationreminder

data class Result(
    var IsMedicationReminderOn: Boolean?,
    var TimeMessage: List<TimeMessage1?>?,
    var WeekDays: WeekDays?
)
