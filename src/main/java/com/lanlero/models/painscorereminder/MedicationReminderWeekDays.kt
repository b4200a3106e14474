/*
 * Carries one nullable on/off flag per weekday, which Gson maps from capitalised JSON keys to
 * lower-case properties, and it can be parcelled between Android components. The property
 * initialisers read the seven flags from the parcel in Monday-to-Sunday order, and writeToParcel
 * writes them in that same order. A null flag comes back as null after the round trip, because
 * writeValue stores a null marker instead of falling back to false.
 */
package com.lanlero.models.painscorereminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MedicationReminderWeekDays protected constructor(parcel: Parcel) : Parcelable {

    @SerializedName("Monday")
    @Expose
    var monday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Tuesday")
    @Expose
    var tuesday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Wednesday")
    @Expose
    var wednesday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Thursday")
    @Expose
    var thursday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Friday")
    @Expose
    var friday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Saturday")
    @Expose
    var saturday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Sunday")
    @Expose
    var sunday: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep Monday first, because the initialisers read in this sequence. Any reordering
        // silently moves each day's flag onto a different day.
        parcel.writeValue(monday)
        parcel.writeValue(tuesday)
        parcel.writeValue(wednesday)
        parcel.writeValue(thursday)
        parcel.writeValue(friday)
        parcel.writeValue(saturday)
        parcel.writeValue(sunday)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicationReminderWeekDays> {
        override fun createFromParcel(parcel: Parcel): MedicationReminderWeekDays {
            return MedicationReminderWeekDays(parcel)
        }

        override fun newArray(size: Int): Array<MedicationReminderWeekDays?> {
            return arrayOfNulls(size)
        }
    }
}
