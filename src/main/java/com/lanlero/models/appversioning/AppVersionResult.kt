package com.lanlero.models.appversioning

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The no-argument constructor lets Gson build instances with the defaults below, so a missing key
 * leaves 0 or null.
 */
class AppVersionResult : Parcelable
{
    //region Variable Declaration

    @Expose
    @SerializedName("MessageCategory")
    var messageCategory: Int = 0

    @Expose
    @SerializedName("MessageFlag")
    var messageFlag: Int = 0

    @Expose
    @SerializedName("Message")
    var message: String? = null

    //endregion


    //region Initializer

    constructor()

    // Same order as writeToParcel. Each writeValue carries a type tag for readValue, but only the
    // order ties each value to its field.
    protected constructor(parcel: Parcel) {
        messageCategory = parcel.readValue(Int::class.java.classLoader) as Int
        messageFlag = parcel.readValue(Int::class.java.classLoader) as Int
        message = parcel.readValue(String::class.java.classLoader) as String?
    }
    //endregion


    //region Methods

    override fun toString(): String
    {
        // With messageCategory 2, messageFlag 1 and message "Update", this returns
        // "messageCategory: 2, messageFlag: 1, message: Update".
        var returnedText: String = ""

        returnedText += "messageCategory: " + messageCategory
        returnedText += ", messageFlag: " + messageFlag
        returnedText += ", message: " + message

        return returnedText
    }

    //endregion


    //region Parcelable Implementation
    //******************************** Start of Parcelable Implementation ***************************************/
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeValue(messageCategory)
        dest.writeValue(messageFlag)
        dest.writeValue(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppVersionResult>
    {
        // This is an custom object
        // so we have to implement the Parcelable Interface element
        // which requires us to implement the static Creator Object
        override fun createFromParcel(parcel: Parcel) : AppVersionResult
        {
            return AppVersionResult(parcel)
        }

        override fun newArray(size: Int): Array<AppVersionResult?> {
            return arrayOfNulls(size)
        }
    }
    //endregion
}
