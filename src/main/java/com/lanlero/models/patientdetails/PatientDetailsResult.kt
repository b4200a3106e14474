/*
 * Models one patient's profile, the type of PatientDetailsResponse.result, with twenty nullable
 * fields that Gson fills from the matching JSON keys. Dates such as DOB and SurgeryDate are kept
 * as raw strings, and nothing here parses them. writeToParcel and the protected Parcel constructor
 * move the twenty fields through a Parcel in one shared order. The CREATOR companion invokes that
 * constructor when the platform rebuilds the object.
 */
package com.lanlero.models.patientdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PatientDetailsResult : Parcelable {

    /**
     * Every field is nullable, so a key missing from the JSON leaves null rather than a default
     * value such as 0 or false.
     */
    @SerializedName("PatientID")
    @Expose
    var patientID: Int? = null
    @SerializedName("UserID")
    @Expose
    var userID: String? = null
    @SerializedName("FirstName")
    @Expose
    var firstName: String? = null
    @SerializedName("LastName")
    @Expose
    var lastName: String? = null
    /**
     * Typed Any, so Gson stores whatever JSON type arrives, for example a string as String or a
     * number as Double. The parcel round trip then works only while the value is a type that
     * Parcel.writeValue supports.
     */
    @SerializedName("SSN")
    @Expose
    var ssn: Any? = null
    @SerializedName("TracPatchUID")
    @Expose
    var tracPatchUID: String? = null
    @SerializedName("TracPatchUIDTibia")
    @Expose
    var tracPatchUIDTibia: String? = null
    /**
     * PatientNotes is written with writeValue and read back through its own class loader, so its
     * runtime value must be something Parcel can marshal.
     */
    @SerializedName("PatientNotes")
    @Expose
    var patientNotes: PatientNotes? = null
    @SerializedName("DOB")
    @Expose
    var dob: String? = null
    @SerializedName("DPO")
    @Expose
    var dpo: Int? = null
    @SerializedName("SurgeryDate")
    @Expose
    var surgeryDate: String? = null
    @SerializedName("ImagePath")
    @Expose
    var imagePath: String? = null
    @SerializedName("ProviderID")
    @Expose
    var providerID: Int? = null
    @SerializedName("Name")
    @Expose
    var name: String? = null
    @SerializedName("IsActive")
    @Expose
    var isActive: Boolean? = null
    @SerializedName("IsConsentAccepted")
    @Expose
    var isConsentAccepted: Boolean? = null
    /**
     * Also typed Any, with the same Gson and parcel behaviour as ssn; a JSON true arrives here as
     * a Boolean.
     */
    @SerializedName("IsMedicationReminderOn")
    @Expose
    var isMedicationReminderOn: Any? = null
    @SerializedName("EncryptedPatientID")
    @Expose
    var encryptedPatientID: String? = null
    @SerializedName("EncryptedPatientName")
    @Expose
    var encryptedPatientName: String? = null
    @SerializedName("City")
    @Expose
    var city: String? = null

    companion object CREATOR : Parcelable.Creator<PatientDetailsResult> {

        override fun createFromParcel(`in`: Parcel): PatientDetailsResult {
            return PatientDetailsResult(`in`)
        }

        override fun newArray(size: Int): Array<PatientDetailsResult?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these twenty writes is the wire format. Adding a field here without the
     * matching read in the constructor would shift every later value into the wrong property.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(patientID)
        dest.writeValue(userID)
        dest.writeValue(firstName)
        dest.writeValue(lastName)
        dest.writeValue(ssn)
        dest.writeValue(tracPatchUID)
        dest.writeValue(tracPatchUIDTibia)
        dest.writeValue(patientNotes)
        dest.writeValue(dob)
        dest.writeValue(dpo)
        dest.writeValue(surgeryDate)
        dest.writeValue(imagePath)
        dest.writeValue(providerID)
        dest.writeValue(name)
        dest.writeValue(isActive)
        dest.writeValue(isConsentAccepted)
        dest.writeValue(isMedicationReminderOn)
        dest.writeValue(encryptedPatientID)
        dest.writeValue(encryptedPatientName)
        dest.writeValue(city)
    }

    /**
     * Each cast is to a nullable type, so a null written for any field reads back as null. A value
     * shifted by a mismatched order, such as a String landing in an Int? field, would instead
     * throw ClassCastException here.
     */
    protected constructor(`in`: Parcel) {
        this.patientID = `in`.readValue(Int::class.java.classLoader) as Int?
        this.userID = `in`.readValue(String::class.java.classLoader) as String?
        this.firstName = `in`.readValue(String::class.java.classLoader) as String?
        this.lastName = `in`.readValue(String::class.java.classLoader) as String?
        this.ssn = `in`.readValue(Any::class.java.classLoader) as Any?
        this.tracPatchUID = `in`.readValue(String::class.java.classLoader) as String?
        this.tracPatchUIDTibia = `in`.readValue(String::class.java.classLoader) as String?
        this.patientNotes = `in`.readValue(PatientNotes::class.java.classLoader) as PatientNotes?
        this.dob = `in`.readValue(String::class.java.classLoader) as String?
        this.dpo = `in`.readValue(Int::class.java.classLoader) as Int?
        this.surgeryDate = `in`.readValue(String::class.java.classLoader) as String?
        this.imagePath = `in`.readValue(String::class.java.classLoader) as String?
        this.providerID = `in`.readValue(Int::class.java.classLoader) as Int?
        this.name = `in`.readValue(String::class.java.classLoader) as String?
        this.isActive = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.isConsentAccepted = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.isMedicationReminderOn = `in`.readValue(Any::class.java.classLoader) as Any?
        this.encryptedPatientID = `in`.readValue(String::class.java.classLoader) as String?
        this.encryptedPatientName = `in`.readValue(String::class.java.classLoader) as String?
        this.city = `in`.readValue(String::class.java.classLoader) as String?
    }
}
