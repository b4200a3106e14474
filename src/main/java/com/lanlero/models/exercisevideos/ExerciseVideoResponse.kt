/*
 * Wraps a server reply listing exercise videos: a status code, success flag, message and a list of
 * ExerciseVideoResult, all nullable. Gson fills it from JSON, and it can be passed as a
 * Parcelable. writeToParcel writes the three scalars with writeValue and the list with writeList.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order, and each
 * list element is restored through ExerciseVideoResult's own Parcelable code.
 */
package com.lanlero.models.exercisevideos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExerciseVideoResponse : Parcelable {
    @Expose
    @SerializedName(value = "StatusCode")
    var statusCode: Int? = null

    @Expose
    @SerializedName(value = "Success")
    var success: Boolean? = null

    @Expose
    @SerializedName(value = "Message")
    var message: String? = null

    @Expose
    @SerializedName(value = "Result")
    var result: List<ExerciseVideoResult>? = null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("statusCode: ")
                .append(statusCode)
        sb.append(", success: ")
                .append(success)
        sb.append(", message: ")
                .append(message)
        sb.append(", result: ")
                .append(result)
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusCode)
        dest.writeValue(success)
        dest.writeValue(message)
        // writeList writes the element count first, or -1 for a null list, then each element with
        // writeValue. Reading a -1 adds nothing, so a null result comes back as an empty list.
        dest.writeList(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) {
        statusCode = `in`.readValue(Int::class.java.classLoader) as Int?
        success = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        message = `in`.readValue(String::class.java.classLoader) as String?
        // readList fills the given list, so it needs an instance to read into
        val list = ArrayList<ExerciseVideoResult>()
        `in`.readList(list, ExerciseVideoResult::class.java.classLoader)
        result = list
    }

    constructor()

    companion object CREATOR : Parcelable.Creator<ExerciseVideoResponse> {
        override fun createFromParcel(parcel: Parcel): ExerciseVideoResponse {
            return ExerciseVideoResponse(parcel)
        }

        override fun newArray(size: Int): Array<ExerciseVideoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
