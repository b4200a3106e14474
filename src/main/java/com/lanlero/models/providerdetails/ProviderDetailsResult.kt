/*
 * Holds one provider's profile as carried in the Result of a ProviderDetailsResponse: identifiers,
 * name and prefix, contact and login strings, organization, image data and an active flag. Gson
 * maps each field from the JSON key in its annotation, and every field is nullable, so absent keys
 * stay null. The class travels between Android components as a Parcelable: writeToParcel emits all
 * seventeen fields in declaration order, and the Parcel constructor reads them back in that same
 * order. Adding, removing or reordering a field means changing both methods together; otherwise
 * later values land in the wrong fields or fail their casts.
 */
package com.lanlero.models.providerdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProviderDetailsResult : Parcelable {

    @Expose
    @SerializedName(value = "ProviderId")
    var providerId: Int? = null

    /**
     * Separate from the String field prefix further down: this one reads the key "Prefixes" and
     * holds it as a number.
     */
    @Expose
    @SerializedName(value = "Prefixes")
    var prefixes: Int? = null

    @Expose
    @SerializedName(value = "FirstName")
    var firstName: String? = null

    @Expose
    @SerializedName(value = "LastName")
    var lastName: String? = null

    @Expose
    @SerializedName(value = "MobileNo")
    var mobileNo: String? = null

    @Expose
    @SerializedName(value = "EmailAddress")
    var emailAddress: String? = null

    @Expose
    @SerializedName(value = "Password")
    var password: String? = null

    @Expose
    @SerializedName(value = "ConfirmPassword")
    var confirmPassword: String? = null

    @Expose
    @SerializedName(value = "PatientEngagementNumber")
    var patientEngagementNumber: String? = null

    @Expose
    @SerializedName(value = "PatientEngagementEmail")
    var patientEngagementEmail: String? = null

    @Expose
    @SerializedName(value = "OrganizationName")
    var organizationName: String? = null

    @Expose
    @SerializedName(value = "ImagePath")
    var imagePath: String? = null

    @Expose
    @SerializedName(value = "UserID")
    var userID: String? = null

    /**
     * Declared as Boolean? rather than Boolean, so a missing "IsActive" key leaves null instead of
     * false.
     */
    @Expose
    @SerializedName(value = "IsActive")
    var isActive: Boolean? = null

    @Expose
    @SerializedName(value = "ExifOrientation")
    var exifOrientation: String? = null

    @Expose
    @SerializedName(value = "EncryptedProviderID")
    var encryptedProviderID: String? = null

    @Expose
    @SerializedName(value = "Prefix")
    var prefix: String? = null


    /**
     * No-argument constructor that Gson and the Parcel constructor both start from; all fields
     * begin as null.
     */
    constructor()
    /**
     * Each cast relies on the value at that position having been written from a field of the same
     * type. A misaligned read, such as a String arriving where Int? is expected, throws a
     * ClassCastException here.
     */
    protected constructor(`in`: Parcel) : this() {
        providerId = `in`.readValue(Int::class.java.classLoader) as Int?
        prefixes = `in`.readValue(Int::class.java.classLoader) as Int?
        firstName = `in`.readValue(String::class.java.classLoader) as String?
        lastName = `in`.readValue(String::class.java.classLoader) as String?
        mobileNo = `in`.readValue(String::class.java.classLoader) as String?
        emailAddress = `in`.readValue(String::class.java.classLoader) as String?
        password = `in`.readValue(String::class.java.classLoader) as String?
        confirmPassword = `in`.readValue(String::class.java.classLoader) as String?
        patientEngagementNumber = `in`.readValue(String::class.java.classLoader) as String?
        patientEngagementEmail = `in`.readValue(String::class.java.classLoader) as String?
        organizationName = `in`.readValue(String::class.java.classLoader) as String?
        imagePath = `in`.readValue(String::class.java.classLoader) as String?
        userID = `in`.readValue(String::class.java.classLoader) as String?
        isActive = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        exifOrientation = `in`.readValue(String::class.java.classLoader) as String?
        encryptedProviderID = `in`.readValue(String::class.java.classLoader) as String?
        prefix = `in`.readValue(String::class.java.classLoader) as String?
    }

    /**
     * Joins every field into one comma-separated line in declaration order, with nulls printed as
     * null. For example, a result with only providerId 7 set begins "providerId: 7, prefixes:
     * null, firstName: null".
     */
    override fun toString(): String {
        val stringBuilder: StringBuilder = StringBuilder()
        stringBuilder.append("providerId: ").append(providerId).toString()
        stringBuilder.append(", prefixes: ").append(prefixes).toString()
        stringBuilder.append(", firstName: ").append(firstName).toString()
        stringBuilder.append(", lastName: ").append(lastName).toString()
        stringBuilder.append(", mobileNo: ").append(mobileNo).toString()
        stringBuilder.append(", emailAddress: ").append(emailAddress).toString()
        stringBuilder.append(", password: ").append(password).toString()
        stringBuilder.append(", confirmPassword: ").append(confirmPassword).toString()
        stringBuilder.append(", patientEngagementNumber: ").append(patientEngagementNumber).toString()
        stringBuilder.append(", patientEngagementEmail: ").append(patientEngagementEmail).toString()
        stringBuilder.append(", organizationName: ").append(organizationName).toString()
        stringBuilder.append(", imagePath: ").append(imagePath).toString()
        stringBuilder.append(", userID: ").append(userID).toString()
        stringBuilder.append(", isActive: ").append(isActive).toString()
        stringBuilder.append(", exifOrientation: ").append(exifOrientation).toString()
        stringBuilder.append(", encryptedProviderID: ").append(encryptedProviderID).toString()
        stringBuilder.append(", prefix: ").append(prefix).toString()
        return stringBuilder.toString()
    }

    /**
     * The order of these writes defines the layout the Parcel constructor reads back; writeValue
     * tags each value with its type, and a null is written as a null marker.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(providerId)
        dest.writeValue(prefixes)
        dest.writeValue(firstName)
        dest.writeValue(lastName)
        dest.writeValue(mobileNo)
        dest.writeValue(emailAddress)
        dest.writeValue(password)
        dest.writeValue(confirmPassword)
        dest.writeValue(patientEngagementNumber)
        dest.writeValue(patientEngagementEmail)
        dest.writeValue(organizationName)
        dest.writeValue(imagePath)
        dest.writeValue(userID)
        dest.writeValue(isActive)
        dest.writeValue(exifOrientation)
        dest.writeValue(encryptedProviderID)
        dest.writeValue(prefix)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel finds this static CREATOR when readValue meets a ProviderDetailsResult inside a
     * parcelled ProviderDetailsResponse. The companion must therefore stay named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ProviderDetailsResult> {
        override fun createFromParcel(parcel: Parcel): ProviderDetailsResult {
            return ProviderDetailsResult(parcel)
        }

        override fun newArray(size: Int): Array<ProviderDetailsResult?> {
            return arrayOfNulls(size)
        }
    }


}
