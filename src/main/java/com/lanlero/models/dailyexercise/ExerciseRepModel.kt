/*
 * Holds one set's targeted and actual repetition counts, filled by Gson from the JSON keys "Set",
 * "TargetedRepetions" and "ActualRepetitions", and made Parcelable so it can be passed between
 * Android components. The CREATOR companion rebuilds an instance through the Parcel constructor.
 * That constructor reads the three values in the order writeToParcel wrote them.
 */
package com.lanlero.models.dailyexercise

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExerciseRepModel: Parcelable {
    @Expose
    @SerializedName(value = "Set")
    var set: Int? = null
    @Expose
    @SerializedName(value = "TargetedRepetions")
    var targetedRepetions: Int? = null
    @Expose
    @SerializedName(value = "ActualRepetitions")
    var actualRepetitions: Int? = null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("set: ").append(set)
        sb.append(", targetedRepetions: ").append(targetedRepetions)
        sb.append(", actualRepetitions: ").append(actualRepetitions)
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(set)
        dest.writeValue(targetedRepetions)
        dest.writeValue(actualRepetitions)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) : super() {
        set = `in`.readValue(Int::class.java.classLoader) as Int?
        targetedRepetions = `in`.readValue(Int::class.java.classLoader) as Int?
        actualRepetitions = `in`.readValue(Int::class.java.classLoader) as Int?
    }

    companion object CREATOR : Parcelable.Creator<ExerciseRepModel> {
        override  fun createFromParcel(parcel: Parcel): ExerciseRepModel {
            return ExerciseRepModel(parcel)
        }

        override  fun newArray(size: Int): Array<ExerciseRepModel?> {
            return arrayOfNulls(size)
        }
    }
}
