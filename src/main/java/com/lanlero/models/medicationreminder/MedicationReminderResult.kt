/*
 * Parcelable form of a medication reminder setting: an on/off flag, a list of TimeMessage entries
 * and the weekdays, mapped from JSON by Gson through SerializedName and Expose. Instances are
 * built only from a Parcel via CREATOR. The protected constructor's init block restores the fields
 * in the order that writeToParcel writes them.
 */
package com.lanlero.models.medicationreminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanlero.models.painscorereminder.MedicationReminderWeekDays

class MedicationReminderResult protected constructor(`in`: Parcel) : Parcelable {

    @SerializedName("TimeMessage")
    @Expose
    var timeMessage: MutableList<TimeMessage>? = null

    @SerializedName("IsMedicationReminderOn")
    @Expose
    var isMedicationReminderOn: Boolean? = null

    @SerializedName("WeekDays")
    @Expose
    var weekDays: MedicationReminderWeekDays? = null

    /**
     * Must read in the same order writeToParcel writes. The nullable casts allow the flag
     * and weekDays to have been null when written.
     */
    init {
        this.isMedicationReminderOn = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        // readList fills an existing list, so one has to be created first
        val timeMessageList = ArrayList<TimeMessage>()
        // A list written as null (size -1) adds no elements, so timeMessage comes back as an empty
        // list rather than null.
        `in`.readList(timeMessageList, TimeMessage::class.java.classLoader)
        this.timeMessage = timeMessageList
        this.weekDays = `in`.readValue(MedicationReminderWeekDays::class.java.classLoader) as MedicationReminderWeekDays?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(isMedicationReminderOn)
        // Each element goes through writeValue, which records its type ahead of the TimeMessage's
        // own fields so readList can rebuild it with the given class loader.
        dest.writeList(timeMessage)
        // writeValue only accepts types that Parcel supports, so weekDays must stay Parcelable or
        // one of those types for this call to succeed.
        dest.writeValue(weekDays)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicationReminderResult> {

        override fun createFromParcel(`in`: Parcel): MedicationReminderResult {
            return MedicationReminderResult(`in`)
        }

        override fun newArray(size: Int): Array<MedicationReminderResult?> {
            return arrayOfNulls(size)
        }

    }

}
