/*
 * Holds one device configuration record: device and tibia device IDs, patient and professional
 * IDs, active and current flags, five date fields kept as strings, and integer placement and
 * replacement-side values. Gson fills the record through the SerializedName keys. It travels
 * between Android components as a Parcelable, whose thirteen fields writeToParcel writes and the
 * Parcel constructor reads back in one fixed order.
 */
package com.lanlero.models.configuredevices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceConfigurationResult : Parcelable
{
    //region Variable Definition
    @Expose
    @SerializedName("DeviceID")
    var deviceID: String? = null

    @Expose
    @SerializedName("DeviceIDTibia")
    var deviceIDTibia: String? = null

    @Expose
    @SerializedName("PatientID")
    var patientID: Int? = null

    @Expose
    @SerializedName("ProfessionalID")
    var professionalID: Int? = null

    @Expose
    @SerializedName("IsActive")
    var isActive: Boolean? = null

    @Expose
    @SerializedName("IsCurrent")
    var isCurrent: Boolean? = null

    @Expose
    @SerializedName("AssociatedDate")
    var associatedDate: String? = null

    @Expose
    @SerializedName("ActivatedDate")
    var activatedDate: String? = null

    @Expose
    @SerializedName("ActivationDate")
    var activationDate: String? = null

    @Expose
    @SerializedName("ExpirationDate")
    var expirationDate: String? = null

    @Expose
    @SerializedName("TracPatchPlacement")
    var tracPatchPlacement: Int? = null

    @Expose
    @SerializedName("SurgeryDate")
    var surgeryDate: String? = null

    @Expose
    @SerializedName("ReplacementSide")
    var replacementSide: Int? = null

    //endregion Variable Definition


    //region Initializer

    constructor()

    // Each read takes the next value in the order writeToParcel wrote it, so adding or moving a
    // field on only one side shifts every later field, which makes the casts fail or puts values
    // in the wrong field.
    protected constructor(parcel: Parcel) {
        deviceID = parcel.readValue(String::class.java.classLoader) as String?
        deviceIDTibia = parcel.readValue(String::class.java.classLoader) as String?

        patientID = parcel.readValue(Int::class.java.classLoader) as Int?
        professionalID = parcel.readValue(Int::class.java.classLoader) as Int?

        isActive = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        isCurrent = parcel.readValue(Boolean::class.java.classLoader) as Boolean?

        associatedDate = parcel.readValue(String::class.java.classLoader) as String?
        activatedDate = parcel.readValue(String::class.java.classLoader) as String?
        activationDate = parcel.readValue(String::class.java.classLoader) as String?
        expirationDate = parcel.readValue(String::class.java.classLoader) as String?

        tracPatchPlacement = parcel.readValue(Int::class.java.classLoader) as Int?
        surgeryDate = parcel.readValue(String::class.java.classLoader) as String?
        replacementSide = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    //endregion


    //region Parcelable Implementation

    override fun describeContents(): Int {
        // No field holds a file descriptor, so no content flags are reported.
        return 0
    }

    // writeValue records a type tag with each value, so a null survives the round trip: patientID
    // = null reads back as null rather than 0, which writeInt could not express.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(deviceID)
        dest.writeValue(deviceIDTibia)
        dest.writeValue(patientID)
        dest.writeValue(professionalID)
        dest.writeValue(isActive)
        dest.writeValue(isCurrent)
        dest.writeValue(associatedDate)
        dest.writeValue(activatedDate)
        dest.writeValue(activationDate)
        dest.writeValue(expirationDate)
        dest.writeValue(tracPatchPlacement)
        dest.writeValue(surgeryDate)
        dest.writeValue(replacementSide)
    }

    companion object CREATOR : Parcelable.Creator<DeviceConfigurationResult>
    {
        // This is an custom object
        // so we have to implement the Parcelable Interface element
        // which requires us to implement the static Creator Object
        override fun createFromParcel(parcel: Parcel) : DeviceConfigurationResult
        {
            return DeviceConfigurationResult(parcel)
        }

        override fun newArray(size: Int): Array<DeviceConfigurationResult?>
        {
            // newArray only allocates the array; Parcel fills the slots, which start out null.
            return arrayOfNulls(size)
        }
    }
    //endregion
}
