/*
 * Wraps a server reply that carries a status code, a success flag, a message and a
 * PainScoreReminderResult, named for Gson by the capitalised JSON keys, and it can be parcelled
 * between Android components. Its only constructor reads the four values from a parcel in
 * declaration order, so other code builds instances through CREATOR. writeToParcel must keep that
 * same order.
 */
package com.lanlero.models.painscorereminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PainScoreReminderResponse protected constructor(parcel: Parcel) : Parcelable {

    @SerializedName("StatusCode")
    @Expose
    var statusCode: Int? = parcel.readValue(Int::class.java.classLoader) as Int?

    @SerializedName("Success")
    @Expose
    var success: Boolean? = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

    @SerializedName("Message")
    @Expose
    var message: String? = parcel.readValue(String::class.java.classLoader) as String?

    @SerializedName("Result")
    @Expose
    var result: PainScoreReminderResult? = parcel.readValue(PainScoreReminderResult::class.java.classLoader) as PainScoreReminderResult?

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Result goes last. writeValue records its class name, and readValue then uses that name
        // to find PainScoreReminderResult's own CREATOR.
        parcel.writeValue(statusCode)
        parcel.writeValue(success)
        parcel.writeValue(message)
        parcel.writeValue(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PainScoreReminderResponse> {
        override fun createFromParcel(parcel: Parcel): PainScoreReminderResponse {
            return PainScoreReminderResponse(parcel)
        }

        override fun newArray(size: Int): Array<PainScoreReminderResponse?> {
            return arrayOfNulls(size)
        }
    }


}
