/*
 * Holds per-day counts for four exercises, filled by Gson from the JSON keys in the annotations
 * and passed between Android components as a Parcelable. writeToParcel writes each nullable count
 * as a presence flag, then the value only when it is present. Creator.createFromParcel reads the
 * same four fields in the same order, so a change to the order in one method must be made in the
 * other.
 */
package com.lanlero.models.patientspecificdetail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
data class ExercisesPerformedPerDay (
    @field:SerializedName(value = "HeelSlide")
    var heelSlide: Int?,
    @field:SerializedName(value = "KneeToChest")
    var kneeToChest: Int?,
    @field:SerializedName(value = "SitToStand")
    var sitToStand: Int?,
    @field:SerializedName(value = "SittingLift")
    var sittingLift: Int?
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ExercisesPerformedPerDay> = Creator()
    }

    class Creator : Parcelable.Creator<ExercisesPerformedPerDay> {
        override fun createFromParcel(parcel: Parcel): ExercisesPerformedPerDay {
            // Each argument reads a flag first: 0 gives null without reading a value, and any
            // other flag reads the next int as the count. For example, the stream 1,5,0,… gives
            // heelSlide 5 and kneeToChest null.
            return ExercisesPerformedPerDay(
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() }
            )
        }
        override fun newArray(size: Int): Array<ExercisesPerformedPerDay?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes between four and eight ints. For example, heelSlide 3 with the rest null writes
     * 1,3,0,0,0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (heelSlide != null) {
            parcel.writeInt(1)
            parcel.writeInt(heelSlide!!)
        } else {
            parcel.writeInt(0)
        }
        if (kneeToChest != null) {
            parcel.writeInt(1)
            parcel.writeInt(kneeToChest!!)
        } else {
            parcel.writeInt(0)
        }
        if (sitToStand != null) {
            parcel.writeInt(1)
            parcel.writeInt(sitToStand!!)
        } else {
            parcel.writeInt(0)
        }
        if (sittingLift != null) {
            parcel.writeInt(1)
            parcel.writeInt(sittingLift!!)
        } else {
            parcel.writeInt(0)
        }
    }

}
