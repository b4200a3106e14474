/*
 * Holds one patient's profile as decoded from JSON, with Gson matching each key named in
 * @SerializedName, and lets Android pass it between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Nullable Int, Boolean
 * and nested PatientNotes values are preceded by a presence flag, so null round-trips instead of
 * turning into 0 or false.
 */
package com.lanlero.models.patientlistresponse

import com.lanlero.models.creatorOf
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
data class PatientProfile(
	@field:SerializedName("DOB")
	var dOB: String?,

	@field:SerializedName("DPO")
	var dPO: Int?,

	@field:SerializedName("FirstName")
	var firstName: String?,

	@field:SerializedName("ImagePath")
	var imagePath: String?,

	@field:SerializedName("IsPendingKSSSurvey")
	var isPendingKSSSurvey: Boolean?,

	@field:SerializedName("LastName")
	var lastName: String?,

	@field:SerializedName("Notifications")
	var notifications: List<String>?,

	@field:SerializedName("PatientID")
	var patientID: Int?,

	@field:SerializedName("PatientNotes")
	var patientNotes: PatientNotes?,

	@field:SerializedName("SSN")
	var sSN: String?,

	@field:SerializedName("SurgeryDate")
	var surgeryDate: String?,

	@field:SerializedName("TracPatchUIDTibia")
	var tracPatchUIDTibia: String?,

	@field:SerializedName("TrackPatchUID")
	var trackPatchUID: String?,

	@field:SerializedName("UserID")
	var userID: String?
) : Parcelable {

	/**
	 * If any write is reordered, added or dropped without the same change in createFromParcel,
	 * every later field is read from the wrong position. For example, dPO = 7 writes 1 then 7,
	 * while a null dPO writes only 0.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(dOB)
		parcel.writeInt(dPO?.let { 1 } ?: 0)
		dPO?.let { parcel.writeInt(it) }
		parcel.writeString(firstName)
		parcel.writeString(imagePath)
		parcel.writeInt(isPendingKSSSurvey?.let { 1 } ?: 0)
		// Two ints are written: true gives 1,1, false gives 1,0 and null gives 0.
		isPendingKSSSurvey?.let { parcel.writeInt(if (it) 1 else 0) }
		parcel.writeString(lastName)
		// No flag is needed here because writeStringList records null itself, and
		// createStringArrayList reads that back as null.
		parcel.writeStringList(notifications)
		parcel.writeInt(patientID?.let { 1 } ?: 0)
		patientID?.let { parcel.writeInt(it) }
		parcel.writeInt(patientNotes?.let { 1 } ?: 0)
		// The notes are written inline without a class name, so the reader must rebuild them with
		// PatientNotes' own creator right after the flag.
		patientNotes?.writeToParcel(parcel, 0)
		parcel.writeString(sSN)
		parcel.writeString(surgeryDate)
		parcel.writeString(tracPatchUIDTibia)
		parcel.writeString(trackPatchUID)
		parcel.writeString(userID)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PatientProfile> {
		// Nullable values are preceded by a presence flag (1 = present, 0 = null)
		override fun createFromParcel(parcel: Parcel): PatientProfile {
			// Arguments follow the constructor order, which is also the write order.
			return PatientProfile(
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
				parcel.readString(),
				parcel.createStringArrayList(),
				if (parcel.readInt() != 0) parcel.readInt() else null,
				if (parcel.readInt() != 0) creatorOf<PatientNotes>().createFromParcel(parcel) else null,
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				parcel.readString())
		}

		override fun newArray(size: Int): Array<PatientProfile?> {
			return arrayOfNulls(size)
		}
	}
}
