/*
 * Holds a pain score reminder schedule: a provider id, weekday flags, an hour and minute, two
 * wound-picture reminder flags and a form-changed flag. The no-argument primary constructor leaves
 * every field null so that Gson or callers can fill them in. The protected parcel constructor
 * restores all seven values in declaration order, and writeToParcel writes them in that same
 * order. Other code reaches the parcel constructor through CREATOR, and toString prints every
 * field, printing null ones as null.
 */
package com.lanlero.models.painscorereminder

import android.os.Parcel
import android.os.Parcelable
import com.lanlero.models.woundphotoreminder.WeekDays
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PainScoreReminderResult() : Parcelable {

    @SerializedName("ProviderID")
    @Expose
    var providerID: Int? = null

    /**
     * This WeekDays type comes from the woundphotoreminder package, not the medicationreminder
     * one. readValue uses that class's loader to rebuild it.
     */
    @SerializedName("WeekDays")
    @Expose
    var weekDays: WeekDays? = null

    @SerializedName("Hours")
    @Expose
    var hours: Int? = null

    @SerializedName("Minutes")
    @Expose
    var minutes: Int? = null

    @SerializedName("IsSameWoundPictureReminder")
    @Expose
    var isSameWoundPictureReminder: Boolean? = null

    /**
     * Because the type is Any?, this field holds whatever Gson produces for the key. The parcel
     * round trip only works if that runtime type is one that writeValue can marshal.
     */
    @SerializedName("IsSameAsWoundPictureReminder")
    @Expose
    var isSameAsWoundPictureReminder: Any? = null

    @SerializedName("IsFormChanged")
    @Expose
    var isFormChanged: Boolean? = null

    protected constructor(parcel: Parcel) : this() {
        providerID = parcel.readValue(Int::class.java.classLoader) as Int?
        weekDays = parcel.readValue(WeekDays::class.java.classLoader) as WeekDays?
        hours = parcel.readValue(Int::class.java.classLoader) as Int?
        minutes = parcel.readValue(Int::class.java.classLoader) as Int?
        isSameWoundPictureReminder = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        isSameAsWoundPictureReminder = parcel.readValue(Any::class.java.classLoader) as Any?
        isFormChanged= parcel.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(providerID)
        parcel.writeValue(weekDays)
        parcel.writeValue(hours)
        parcel.writeValue(minutes)
        parcel.writeValue(isSameWoundPictureReminder)
        parcel.writeValue(isSameAsWoundPictureReminder)
        parcel.writeValue(isFormChanged)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "providerID: ${providerID}" +
                ", weekDays: ${weekDays}" +
                ", hours: ${hours}" +
                ", minutes: ${minutes}" +
                ", isSameWoundPictureReminder: ${isSameWoundPictureReminder}" +
                ", isSameAsWoundPictureReminder: ${isSameAsWoundPictureReminder}" +
                ", isFormChanged: ${isFormChanged}"
    }

    companion object CREATOR : Parcelable.Creator<PainScoreReminderResult> {
        override fun createFromParcel(parcel: Parcel): PainScoreReminderResult {
            return PainScoreReminderResult(parcel)
        }

        override fun newArray(size: Int): Array<PainScoreReminderResult?> {
            return arrayOfNulls(size)
        }
    }


}
