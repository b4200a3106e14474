/*
 * Describes one exercise video, with two ids, a name and a path, filled by Gson from JSON and
 * serialized as a Parcelable, as when it sits inside ExerciseVideoResponse.result. writeToParcel
 * and the Parcel constructor mirror each other field by field. A new field must be added at the
 * same position in both.
 */
package com.lanlero.models.exercisevideos

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExerciseVideoResult : Parcelable {
    @Expose
    @SerializedName(value = "VideoId")
    var videoId: Int?=null

    @Expose
    @SerializedName(value = "ExerciseId")
    var exerciseId: Int?=null

    @Expose
    @SerializedName(value = "VideoName")
    var videoName: String?=null

    @Expose
    @SerializedName(value = "VideoPath")
    var videoPath: String?=null

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("videoId: ")
                .append(videoId)
        sb.append(", exerciseId: ")
                .append(exerciseId)
        sb.append(", videoName: ")
                .append(videoName)
        sb.append(", videoPath: ")
                .append(videoPath)
        return sb.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each writeValue prefixes a type tag, so any of the four nullable fields may be null here
        // and reads back as null.
        dest.writeValue(videoId)
        dest.writeValue(exerciseId)
        dest.writeValue(videoName)
        dest.writeValue(videoPath)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) {
        videoId = `in`.readValue(Int::class.java.classLoader) as Int?
        exerciseId = `in`.readValue(Int::class.java.classLoader) as Int?
        videoName = `in`.readValue(String::class.java.classLoader) as String?
        videoPath = `in`.readValue(String::class.java.classLoader) as String?
    }

    /**
     * No-argument constructor for building an instance in code. The protected Parcel constructor
     * is reached only through CREATOR.
     */
    constructor()

    companion object CREATOR : Parcelable.Creator<ExerciseVideoResult> {
        override fun createFromParcel(parcel: Parcel): ExerciseVideoResult {
            return ExerciseVideoResult(parcel)
        }

        override fun newArray(size: Int): Array<ExerciseVideoResult?> {
            return arrayOfNulls(size)
        }
    }
}
