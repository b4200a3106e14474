/*
 * Holds a decoded server reply: a status code, a success flag, a message and a nested
 * ProviderDetailsResult. Gson fills it from the JSON keys named in the annotations, and it is
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the four fields in the same order, because Parcel reads are positional.
 */
package com.lanlero.models.providerdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProviderDetailsResponse() : Parcelable {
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
    var result: ProviderDetailsResult? = null

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A null written by writeValue
     * comes back as null, and the nested result is rebuilt through its own CREATOR, found with the
     * given class loader.
     */
    protected constructor(`in`: Parcel) : this() {
        this.statusCode = `in`.readValue(Int::class.java.classLoader) as Int?
        this.success = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.message = `in`.readValue(String::class.java.classLoader) as String?
        this.result = `in`.readValue(ProviderDetailsResult::class.java.classLoader) as ProviderDetailsResult?
    }

    /**
     * Null fields print as the text null, so a freshly built response gives "statusCode: null,
     * success: null, message: null, result: null".
     */
    override fun toString(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        stringBuilder.append("statusCode: ").append(statusCode).toString()
        stringBuilder.append(", success: ").append(success).toString()
        stringBuilder.append(", message: ").append(message).toString()
        stringBuilder.append(", result: ").append(result).toString()
        return stringBuilder.toString()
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

    /**
     * Being a companion named CREATOR gives the class the static CREATOR field Parcel looks up
     * when rebuilding instances; newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ProviderDetailsResponse> {
        override fun createFromParcel(parcel: Parcel): ProviderDetailsResponse {
            return ProviderDetailsResponse(parcel)
        }

        override fun newArray(size: Int): Array<ProviderDetailsResponse?> {
            return arrayOfNulls(size)
        }
    }


}
