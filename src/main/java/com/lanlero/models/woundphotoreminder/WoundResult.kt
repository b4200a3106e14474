/*
 * Holds the reminder settings nested in a reply: a provider id, the chosen weekdays, a time given
 * as hours and minutes, and three flags. Gson fills the fields from the JSON keys, and toString
 * joins them into one line, nesting WeekDays.toString. As a Parcelable, the class writes seven
 * values in a fixed order, and the Parcel constructor reads them back in that order. The nested
 * WeekDays goes through its own CREATOR.
 */
package com.lanlero.models.woundphotoreminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WoundResult : Parcelable {
    @SerializedName("ProviderID")
    @Expose
    var providerID: Int? = null

    @SerializedName("WeekDays")
    @Expose
    var weekDays: WeekDays? = null
    @SerializedName("Hours")
    @Expose
    var hours: Int? = null

    @SerializedName("Minutes")
    @Expose
    var minutes: Int? = null

    @SerializedName("IsSamePainScoreReminder")
    @Expose
    var isSamePainScoreReminder: Boolean? = null

    /**
     * Typed Any, so Gson stores whatever JSON value arrives; it must be a type that
     * Parcel.writeValue can marshal, or writeToParcel throws.
     */
    @SerializedName("IsSameAsPainScoreReminder")
    @Expose
    var isSameAsPainScoreReminder: Any? = null

    @SerializedName("IsFormChanged")
    @Expose
    var isFormChanged: Boolean? = null

    /**
     * Reads must follow writeToParcel's order exactly; weekDays is read with the WeekDays class
     * loader so its CREATOR can be found.
     */
    protected constructor(`in`: Parcel) {
        providerID = `in`.readValue(Int::class.java.classLoader) as Int?
        weekDays = `in`.readValue(WeekDays::class.java.classLoader) as WeekDays?
        hours = `in`.readValue(Int::class.java.classLoader) as Int?
        minutes = `in`.readValue(Int::class.java.classLoader) as Int?
        isSamePainScoreReminder = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        isSameAsPainScoreReminder = `in`.readValue(Any::class.java.classLoader) as Any?
        isFormChanged = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    constructor() {}

    override fun toString(): String {
        return StringBuilder()
                .append("providerID: " + providerID)
                .append(", weekDays: " + weekDays)
                .append(", hours: " + hours)
                .append(", minutes: " + minutes)
                .append(", isSamePainScoreReminder: " + isSamePainScoreReminder)
                .append(", isSameAsPainScoreReminder: " + isSameAsPainScoreReminder)
                .append(", isFormChanged: " + isFormChanged).toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(providerID)
        dest.writeValue(weekDays)
        dest.writeValue(hours)
        dest.writeValue(minutes)
        dest.writeValue(isSamePainScoreReminder)
        dest.writeValue(isSameAsPainScoreReminder)
        dest.writeValue(isFormChanged)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WoundResult> {
        override fun createFromParcel(`in`: Parcel): WoundResult {
            return WoundResult(`in`)
        }

        override fun newArray(size: Int): Array<WoundResult?> {
            return arrayOfNulls(size)
        }
    }


}
