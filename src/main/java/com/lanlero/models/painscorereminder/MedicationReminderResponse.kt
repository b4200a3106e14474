/*
 * Wraps a server reply that carries a status code, a success flag, a message and a
 * MedicationReminderResult. Gson names each field by its capitalised JSON key. Each property is
 * set straight from the parcel in declaration order, so this constructor is reached only through
 * CREATOR.createFromParcel. writeToParcel must write the same four values in that same order.
 */
package com.lanlero.models.painscorereminder

import android.os.Parcel
import android.os.Parcelable
import com.lanlero.models.medicationreminder.MedicationReminderResult
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MedicationReminderResponse protected constructor(parcel: Parcel) : Parcelable {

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
    var result: MedicationReminderResult? = parcel.readValue(MedicationReminderResult::class.java.classLoader) as MedicationReminderResult?

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order must match the property initialisers above. Swapping two writes makes the
        // reader cast one value into another field's type.
        parcel.writeValue(statusCode)
        parcel.writeValue(success)
        parcel.writeValue(message)
        parcel.writeValue(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MedicationReminderResponse> {
        override fun createFromParcel(parcel: Parcel): MedicationReminderResponse {
            return MedicationReminderResponse(parcel)
        }

        override fun newArray(size: Int): Array<MedicationReminderResponse?> {
            return arrayOfNulls(size)
        }
    }


}
