/*
 * Holds one patient's exercise progress, filled by Gson from the JSON keys "PatientID" and
 * "ExerciseRepetitions", and passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor work as a pair. The CREATOR companion calls the constructor, which must
 * read the fields back in exactly the order they were written.
 */
package com.lanlero.models.dailyexercise

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DailyExerciseProgressResult: Parcelable {
    @Expose
    @SerializedName(value = "PatientID")
    var patientID: Int? = null
    @Expose
    @SerializedName(value = "ExerciseRepetitions")
    var exerciseRepetitions: ExerciseRepetitions? = null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("patientID: ")
                .append(patientID)
        sb.append(", exerciseRepetitions: ")
                .append(exerciseRepetitions)
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue stores a type tag before each value, so a null patientID or
        // exerciseRepetitions survives the round trip.
        dest.writeValue(patientID)
        dest.writeValue(exerciseRepetitions)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) : super() {
        patientID = `in`.readValue(Int::class.java.classLoader) as Int?
        exerciseRepetitions = `in`.readValue(ExerciseRepetitions::class.java.classLoader) as ExerciseRepetitions?
    }

    companion object CREATOR : Parcelable.Creator<DailyExerciseProgressResult> {
        override  fun createFromParcel(parcel: Parcel): DailyExerciseProgressResult {
            return DailyExerciseProgressResult(parcel)
        }

        override  fun newArray(size: Int): Array<DailyExerciseProgressResult?> {
            return arrayOfNulls(size)
        }
    }
}
