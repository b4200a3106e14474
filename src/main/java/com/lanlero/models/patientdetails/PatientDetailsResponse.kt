/*
 * Carries a server reply envelope, mapped by Gson from the named JSON keys: a status code, a
 * success flag, a message and a nested PatientDetailsResult. It is parcelable so it can be handed
 * between Android components. The four fields are written and read in one fixed order, and the
 * nested result goes through its own writeToParcel and CREATOR.
 */
package com.lanlero.models.patientdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PatientDetailsResponse : Parcelable {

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
    var result: PatientDetailsResult? = null

    companion object CREATOR : Parcelable.Creator<PatientDetailsResponse> {

        override fun createFromParcel(`in`: Parcel): PatientDetailsResponse {
            return PatientDetailsResponse(`in`)
        }

        override fun newArray(size: Int): Array<PatientDetailsResponse?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusCode)
        dest.writeValue(success)
        dest.writeValue(message)
        // For a Parcelable value, writeValue records its class name and then calls its
        // writeToParcel, so this nests all of PatientDetailsResult's fields inside this parcel.
        dest.writeValue(result)
    }

    /**
     * Reads must follow the write order. The PatientDetailsResult class loader is what readValue
     * uses to find that class and its CREATOR.
     */
    protected constructor(`in`: Parcel) {
        this.statusCode = `in`.readValue(Int::class.java.classLoader) as Int?
        this.success = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.message = `in`.readValue(String::class.java.classLoader) as String?
        this.result = `in`.readValue(PatientDetailsResult::class.java.classLoader) as PatientDetailsResult?
    }
}
