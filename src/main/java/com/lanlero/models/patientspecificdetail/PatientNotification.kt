/*
 * Holds one patient notification record, filled by Gson from the annotated JSON keys and passed
 * between Android components as a Parcelable. The three String fields go through writeString and
 * readString, which carry null without a separate flag. The nullable Int and Boolean fields are
 * written as a 1/0 presence flag followed by the value. createFromParcel must read the seven
 * fields in exactly the order writeToParcel writes them (deviceID, iD, isNotified,
 * notificationType, notificationValue, patientID, timeStamp), or every later field is misread.
 */
package com.lanlero.models.patientspecificdetail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
data class PatientNotification (
    @field:SerializedName(value = "DeviceID")
    var deviceID: String?,
    @field:SerializedName(value = "ID")
    var iD: Int?,
    @field:SerializedName(value = "IsNotified")
    var isNotified: Boolean?,
    @field:SerializedName(value = "NotificationType")
    var notificationType: Int?,
    @field:SerializedName(value = "NotificationValue")
    var notificationValue: String?,
    @field:SerializedName(value = "PatientID")
    var patientID: Int?,
    @field:SerializedName(value = "TimeStamp")
    var timeStamp: String?
) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PatientNotification> = Creator()
    }

    class Creator : Parcelable.Creator<PatientNotification> {
        override fun createFromParcel(parcel: Parcel): PatientNotification {
            // The isNotified argument reads a flag and then, if the flag is non-zero, an int where
            // any non-zero value means true. So 1,0 gives false and a lone 0 gives null.
            return PatientNotification(
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString()
            )
        }
        override fun newArray(size: Int): Array<PatientNotification?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The string writes sit between the flagged numeric fields, and createFromParcel calls
     * readString at the same positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceID)
        if (iD != null) {
            parcel.writeInt(1)
            parcel.writeInt(iD!!)
        } else {
            parcel.writeInt(0)
        }
        if (isNotified != null) {
            parcel.writeInt(1)
            // The Boolean becomes the int 1 for true and 0 for false, which createFromParcel turns
            // back with a != 0 test.
            parcel.writeInt(if (isNotified!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (notificationType != null) {
            parcel.writeInt(1)
            parcel.writeInt(notificationType!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(notificationValue)
        if (patientID != null) {
            parcel.writeInt(1)
            parcel.writeInt(patientID!!)
        } else {
            parcel.writeInt(0)
        }
        // timeStamp is written last, as a plain string with no presence flag.
        parcel.writeString(timeStamp)
    }

}
