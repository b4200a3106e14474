/*
 * Wraps a device configuration reply: a status code, a success flag, a message and a nested
 * DeviceConfigurationResult, with Gson mapping the JSON keys onto them. An instance is rebuilt
 * from a Parcel only through CREATOR, which calls the protected Parcel constructor, so the read
 * order there must match writeToParcel.
 */
package com.lanlero.models.configuredevices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceConfigurationResponse : Parcelable {

    //region Variable Definition

    @Expose
    @SerializedName("StatusCode")
    var statusCode: Int = 0

    @Expose
    @SerializedName("Success")
    var success: Boolean = false

    @Expose
    @SerializedName("Message")
    var message: String = ""

    @Expose
    @SerializedName("Result")
    var result: DeviceConfigurationResult? = null

    //endregion Variable Definition


    //region Parcelable Implementation

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusCode)
        dest.writeValue(success)
        dest.writeValue(message)
        // result is Parcelable, so writeValue stores it together with its class name and its
        // contents, or stores a null marker when it is absent.
        dest.writeValue(result)
    }

    protected constructor(parcel: Parcel) {
        statusCode = parcel.readValue(Int::class.java.classLoader) as Int
        success = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        message = parcel.readValue(String::class.java.classLoader) as String
        // Passing the DeviceConfigurationResult class loader lets readValue find the nested class
        // by name; a null that was written comes back as null.
        result = parcel.readValue(DeviceConfigurationResult::class.java.classLoader) as DeviceConfigurationResult?
    }


    companion object CREATOR : Parcelable.Creator<DeviceConfigurationResponse>
    {
        // This is an custom object
        // so we have to implement the Parcelable Interface element
        // which requires us to implement the static Creator Object
        override fun createFromParcel(parcel: Parcel) : DeviceConfigurationResponse
        {
            return DeviceConfigurationResponse(parcel)
        }

        override fun newArray(size: Int): Array<DeviceConfigurationResponse?>
        {
            return arrayOfNulls(size)
        }

    }
    //endregion

}
