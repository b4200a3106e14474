/*
 * Holds the status envelope of a reminder reply, which Gson parses into nullable fields and which
 * passes between components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * four fields in the same order: statusCode, success, message, result.
 */
package com.lanlero.models.woundphotoreminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WoundPhotoReminderResponse : Parcelable {

    @SerializedName("StatusCode")
    @Expose
    var statusCode: Int? = null

    @SerializedName("Success")
    @Expose
    var success: Boolean? = null

    @SerializedName("Message")
    @Expose
    var message: String? = null

    @SerializedName("Result")
    @Expose
    var result: WoundResult? = null

    /**
     * The result is read with WoundResult's class loader so readValue can find WoundResult.CREATOR
     * for the nested Parcelable; the other reads use the boxed types' loaders.
     */
    protected constructor(`in`: Parcel) {
        statusCode = `in`.readValue(Int::class.java.classLoader) as Int?
        success = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        message = `in`.readValue(String::class.java.classLoader) as String?
        result = `in`.readValue(WoundResult::class.java.classLoader) as WoundResult?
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

    companion object CREATOR : Parcelable.Creator<WoundPhotoReminderResponse> {
        override fun createFromParcel(`in`: Parcel): WoundPhotoReminderResponse {
            return WoundPhotoReminderResponse(`in`)
        }

        override fun newArray(size: Int): Array<WoundPhotoReminderResponse?> {
            return arrayOfNulls(size)
        }
    }

}
