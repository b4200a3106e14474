/*
 * Wraps a server reply around a DailyExerciseProgressResult, with a status code, success flag and
 * message, for Gson to fill from JSON and for Android to pass as a Parcelable. writeToParcel and
 * the Parcel constructor must agree on field order. That order is statusCode, success, message,
 * result, not declaration order. The nested result is written and rebuilt through its own
 * Parcelable code, found via its CREATOR.
 */
package com.lanlero.models.dailyexercise

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DailyExercisesProgressResponse: Parcelable {
    @Expose
    @SerializedName(value = "Result")
    var result: DailyExerciseProgressResult? = null

    @Expose
    @SerializedName(value = "StatusCode")
    var statusCode: Int = 0

    @Expose
    @SerializedName(value = "Success")
    var success: Boolean = false

    @Expose
    @SerializedName(value = "Message")
    var message: String = ""

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("statusCode: ").append(statusCode)
        sb.append(", success: ").append(success)
        sb.append(", message: ").append(message)
        sb.append(", result: ").append(result)
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusCode)
        dest.writeValue(success)
        dest.writeValue(message)
        dest.writeValue(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) : super() {
        // These three casts are to non-null types. They hold because writeToParcel always writes a
        // non-null statusCode, success and message. A parcel whose values come in any other order
        // would throw a cast exception here.
        statusCode = `in`.readValue(Int::class.java.classLoader) as Int
        success = `in`.readValue(Boolean::class.java.classLoader) as Boolean
        message = `in`.readValue(String::class.java.classLoader) as String
        result = `in`.readValue(DailyExerciseProgressResult::class.java.classLoader) as DailyExerciseProgressResult?
    }

    companion object CREATOR : Parcelable.Creator<DailyExercisesProgressResponse> {
        override  fun createFromParcel(parcel: Parcel): DailyExercisesProgressResponse {
            return DailyExercisesProgressResponse(parcel)
        }

        override  fun newArray(size: Int): Array<DailyExercisesProgressResponse?> {
            return arrayOfNulls(size)
        }
    }
}
