/*
 * Holds the generic envelope of an API reply: a status code, a success flag, a message and an
 * untyped result, which Gson fills from JSON through the SerializedName keys. The object can be
 * flattened into an Android Parcel and rebuilt through the CREATOR companion, which calls the
 * Parcel constructor. It can also be turned back into an org.json JSONObject. writeToParcel and
 * the Parcel constructor must handle the four fields in the same order.
 */
package com.lanlero.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class CommonAPIResponse : Parcelable
{
    //region Variable Definition

    @Expose
    @SerializedName("StatusCode")
    var statusCode: Int? = null

    @Expose
    @SerializedName("Success")
    var success: Boolean? = null

    @Expose
    @SerializedName("Message")
    var message: String = ""

    // This field is typed as Any, so when Gson fills it from JSON an object arrives as a map, an
    // array as a list and a number as a Double; for parceling it must be a type that
    // Parcel.writeValue can marshal.
    @Expose
    @SerializedName("Result")
    var result: Any? = null

    //endregion


    //region Initializer

    protected constructor(parcel: Parcel) {
        statusCode = parcel.readValue(Int::class.java.classLoader) as Int?
        success = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        message = parcel.readValue(String::class.java.classLoader) as String
        result = parcel.readValue(Any::class.java.classLoader) as Any?
    }
    //endregion


    //region Methods
    override fun toString(): String
    {
        var returnedText: String = ""

        returnedText += "statusCode: $statusCode"
        returnedText += "success: $success"
        returnedText += "message: $message"
        returnedText += "result: $result"

        return returnedText
    }

    @Throws(JSONException::class)
    fun getJsonString(): JSONObject {

        val obj = JSONObject()
        obj.put("StatusCode", statusCode)
        obj.put("Success", success)
        obj.put("Message", message)
        // JSONObject.wrap turns a map into a JSONObject and a collection into a JSONArray;
        // wherever a value ends up null, Android's put removes the key, so a null statusCode
        // leaves no StatusCode entry in the output.
        obj.put("Result", result?.let { JSONObject.wrap(it) })

        return obj
    }
    //endregion


    //region Parcelable Implementation
    //******************************** Start of Parcelable Implementation ***************************************/
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(statusCode)
        dest.writeValue(success)
        dest.writeValue(message)
        dest.writeValue(result)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonAPIResponse>
    {
        // This is an custom object
        // so we have to implement the Parcelable Interface element
        // which requires us to implement the static Creator Object
        override fun createFromParcel(parcel: Parcel): CommonAPIResponse
        {
            return CommonAPIResponse(parcel)
        }

        override fun newArray(size: Int): Array<CommonAPIResponse?> {
            return arrayOfNulls(size)
        }
    }
    //endregion

}
