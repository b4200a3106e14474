/*
 * Holds a provider profile as Gson reads it from JSON, with each property bound to its key by
 * @SerializedName; every property is nullable, so a key missing from the payload leaves that
 * property null rather than failing.
 */
package com.lanlero.models.providerdetail

import com.google.gson.annotations.SerializedName

/**
 * Gson matches key names case-sensitively, so "ProviderId" and "ProviderID" fill separate
 * properties; password and confirmPassword are Any?, so their runtime type follows the JSON value,
 * such as String for a string or Double for a number.
 */
data class HPProfile(
    @SerializedName("ProviderId")
    var providerId: Int?,
    @SerializedName("ProviderID")
    var midProviderId: Int?,
    @SerializedName("MidLevelID")
    var midLevelID: Int?,
    @SerializedName("Prefixes")
    var prefixes: Int?,
    @SerializedName("FirstName")
    var firstName: String?,
    @SerializedName("LastName")
    var lastName: String?,
    @SerializedName("MobileNo")
    var mobileNo: String?,
    @SerializedName("EmailAddress")
    var emailAddress: String?,
    @SerializedName("Password")
    var password: Any?,
    @SerializedName("ConfirmPassword")
    var confirmPassword: Any?,
    @SerializedName("PatientEngagementNumber")
    var patientEngagementNumber: String?,
    @SerializedName("PatientEngagementEmail")
    var patientEngagementEmail: String?,
    @SerializedName("OrganizationName")
    var organizationName: String?,
    @SerializedName("ImagePath")
    var imagePath: String?,
    @SerializedName("UserID")
    var userID: String?,
    @SerializedName("IsActive")
    var isActive: Boolean?,
    @SerializedName("ExifOrientation")
    var exifOrientation: String?,
    @SerializedName("EncryptedProviderID")
    var encryptedProviderID: String?,
    @SerializedName("Prefix")
    var prefix: String?,
    @SerializedName("AssignedProviders")
    var assignedProviders: Int?
)
