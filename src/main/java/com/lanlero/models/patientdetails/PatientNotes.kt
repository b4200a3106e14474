/*
 * Holds one patient note record, filled by Gson from JSON keys such as "Notes" and "PatientID",
 * and passes it between Android components as a Parcelable. Gson matches each private field by its
 * @SerializedName key, and plain getters and setters read and change the fields. writeToParcel
 * writes all six values in a fixed order. The Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order.
 */
package com.lanlero.models.patientdetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PatientNotes : Parcelable {

    @SerializedName("ID")
    @Expose
    private var id: Int? = null
    @SerializedName("PatientID")
    @Expose
    private var patientID: Int? = null
    @SerializedName("ProviderID")
    @Expose
    private var providerID: Int? = null
    @SerializedName("Notes")
    @Expose
    private var notes: String? = null
    @SerializedName("CreatedDate")
    @Expose
    private var createdDate: String? = null
    @SerializedName("UpdatedDate")
    @Expose
    private var updatedDate: Any? = null

    fun getId(): Int? {
        return id
    }

    fun setId(id: Int?) {
        this.id = id
    }

    fun getPatientID(): Int? {
        return patientID
    }

    fun setPatientID(patientID: Int?) {
        this.patientID = patientID
    }

    fun getProviderID(): Int? {
        return providerID
    }

    fun setProviderID(providerID: Int?) {
        this.providerID = providerID
    }

    fun getNotes(): String? {
        return notes
    }

    fun setNotes(notes: String?) {
        this.notes = notes
    }

    fun getCreatedDate(): String? {
        return createdDate
    }

    fun setCreatedDate(createdDate: String?) {
        this.createdDate = createdDate
    }

    fun getUpdatedDate(): Any? {
        return updatedDate
    }

    fun setUpdatedDate(updatedDate: Any?) {
        this.updatedDate = updatedDate
    }

    /**
     * Null fields are written as "null".
     */
    override fun toString(): String {
        return StringBuilder()
                .append("iD: " + id)
                .append(", patientID: " + patientID)
                .append(", providerID: " + providerID)
                .append(", notes: " + notes)
                .append(", createdDate: " + createdDate)
                .append(", updatedDate: " + updatedDate).toString()
    }


    /**
     * Reads must follow the exact order used in writeToParcel. Each cast is to a nullable type, so
     * a field written as null is restored as null.
     */
    protected constructor(`in`: Parcel) {
        this.id = `in`.readValue(Int::class.java.classLoader) as Int?
        this.patientID = `in`.readValue(Int::class.java.classLoader) as Int?
        this.providerID = `in`.readValue(Int::class.java.classLoader) as Int?
        this.notes = `in`.readValue(String::class.java.classLoader) as String?
        this.createdDate = `in`.readValue(String::class.java.classLoader) as String?
        this.updatedDate = `in`.readValue(Any::class.java.classLoader) as Any?
    }

    constructor() {}

    /**
     * writeValue stores a type tag with each value, so null and boxed Int values come back as the
     * same kind. Adding, removing or reordering a field here needs the same change in the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(patientID)
        dest.writeValue(providerID)
        dest.writeValue(notes)
        dest.writeValue(createdDate)
        dest.writeValue(updatedDate)
    }

    override fun describeContents(): Int {
        // Returning 0 declares that the parceled data holds no file descriptors.
        return 0
    }

    /**
     * Android finds a Parcelable's creator through a field named CREATOR, so naming the companion
     * object this way supplies that field.
     */
    companion object CREATOR : Parcelable.Creator<PatientNotes> {

        override fun createFromParcel(`in`: Parcel): PatientNotes {
            return PatientNotes(`in`)
        }

        override fun newArray(size: Int): Array<PatientNotes?> {
            // Each slot starts as null and is filled by the caller.
            return arrayOfNulls(size)
        }

    }

}
