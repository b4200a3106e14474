/*
 * Describes one reminder schedule mapped by Gson: a provider ID, the chosen WeekDays and a time of
 * day split into hours and minutes.
 */
package com.lanlero.models.hpremineder

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so each must be given when built in Kotlin; the four IsSame flags read
 * four distinct JSON keys and stay separate.
 */
data class ReminderModel (
	@SerializedName("ProviderID"               ) var providerID               : Int?,
	@SerializedName("WeekDays"                 ) var weekDays                 : WeekDays?,
	@SerializedName("Hours"                    ) var hours                    : Int?,
	@SerializedName("Minutes"                  ) var minutes                  : Int?,
	@SerializedName("IsSamePainScoreReminder"  ) var isSamePainScoreReminder  : Boolean?,
	@SerializedName("IsSameAsPainScoreReminder") var isSameAsPainScoreReminder: Boolean?,
	@SerializedName("IsSameWoundPictureReminder") var isSameWoundPictureReminder: Boolean?,
	@SerializedName("IsSameAsWoundPictureReminder") var isSameAsWoundPictureReminder: Boolean?,
	@SerializedName("IsFormChanged"            ) var isFormChanged            : Boolean?,
)
