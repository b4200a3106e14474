package com.lanlero.models.resetpassword

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResetPasswordResponse : Parcelable {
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
    var result: Any? = null

    override fun toString(): String {
        // Any of the four fields that is null is shown as "null", as on an instance built
        // with the no-arg constructor.
        return "statusCode: " + statusCode + ", success: " + success + ", message: " + message + ", result: " + result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusCode)
        dest.writeValue(success)
        dest.writeValue(message)
        dest.writeValue(result)
    }

    constructor() {}
    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every value, and a null written for any field is read back as null.
     */
    protected constructor(`in`: Parcel) {
        statusCode = `in`.readValue(Int::class.java.getClassLoader()) as Int?
        success = `in`.readValue(Boolean::class.java.getClassLoader()) as Boolean?
        message = `in`.readValue(String::class.java.getClassLoader()) as String?
        result = `in`.readValue(Any::class.java.getClassLoader())
    }

    companion object CREATOR : Parcelable.Creator<ResetPasswordResponse> {
    override fun createFromParcel(parcel: Parcel): ResetPasswordResponse {
        return ResetPasswordResponse(parcel)
    }

    override fun newArray(size: Int): Array<ResetPasswordResponse?> {
        return arrayOfNulls(size)
    }
}
}
