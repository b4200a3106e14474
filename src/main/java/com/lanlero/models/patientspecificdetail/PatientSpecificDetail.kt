/*
 * Holds one patient detail record whose fields Gson fills from the JSON keys in the SerializedName
 * annotations, and lets that record move between Android components as a Parcelable. writeToParcel
 * flattens the fields in constructor order, and CREATOR.createFromParcel reads them back in that
 * same order to rebuild the object, so the two must always be changed together. Nullable ints, the
 * nested exercises object and the notifications list carry a presence flag, while the strings rely
 * on Parcel's own null handling.
 */
package com.lanlero.models.patientspecificdetail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so each one may be absent and the parcel format has to encode
 * that absence for every field.
 */
data class PatientSpecificDetail(
    @SerializedName("ActivityScore")
    var activityScore: Int?,
    @SerializedName("DPO")
    var dPO: Int?,
    @SerializedName("ExercisesPerformedPerDay")
    var exercisesPerformedPerDay: ExercisesPerformedPerDay?,
    @SerializedName("Extension")
    var extension: Int?,
    @SerializedName("Flexion")
    var flexion: Int?,
    @SerializedName("LatestPainScore")
    var latestPainScore: String?,
    @SerializedName("LatestPainScoreRecordedDateTime")
    var latestPainScoreRecordedDateTime: String?,
    @SerializedName("LatestWoundPhoto")
    var latestWoundPhoto: String?,
    @SerializedName("LatestWoundPhotoRecordedDateTime")
    var latestWoundPhotoRecordedDateTime: String?,
    @SerializedName("NotableEvents")
    var notableEvents: Int?,
    @SerializedName("Notifications")
    var notifications: List<PatientNotification?>?,
    @SerializedName("PendingPatientSurveyID")
    var pendingPatientSurveyID: Int?,
    @SerializedName("ROMDelta")
    var rOMDelta: String?,
    @SerializedName("RehabPeriodTypeID")
    var rehabPeriodTypeID: Int?,
    @SerializedName("Temperature")
    var temperature: Int?,
    @SerializedName("TemperatureDelta")
    var temperatureDelta: String?,
    @SerializedName("TotalStepsPerDay")
    var totalStepsPerDay: Int?
) : Parcelable {

    // Nullable non-string values are preceded by a 1/0 flag telling whether a value follows.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        activityScore?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        dPO?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        // The nested object writes its own fields straight after the flag, so its CREATOR must be
        // what reads them back.
        exercisesPerformedPerDay?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run { parcel.writeInt(0) }

        extension?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        flexion?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        // These strings get no presence flag because Parcel.writeString accepts null and
        // readString returns it.
        parcel.writeString(latestPainScore)
        parcel.writeString(latestPainScoreRecordedDateTime)
        parcel.writeString(latestWoundPhoto)
        parcel.writeString(latestWoundPhotoRecordedDateTime)

        notableEvents?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        // A list is written as a flag, the size and then a flag per element, so a list [a, null]
        // becomes 1, 2, 1, a's fields, 0, and a null list is just 0.
        notifications?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } else parcel.writeInt(0)
            }
        } ?: run { parcel.writeInt(0) }

        pendingPatientSurveyID?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        parcel.writeString(rOMDelta)

        rehabPeriodTypeID?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        temperature?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

        parcel.writeString(temperatureDelta)

        totalStepsPerDay?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }

    }

    /**
     * Returning 0 declares that no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PatientSpecificDetail> {
        override fun createFromParcel(parcel: Parcel): PatientSpecificDetail {
            // The arguments are read in exactly the order writeToParcel wrote them; reordering
            // either side shifts every later read and silently swaps values between fields.
            return PatientSpecificDetail(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) ExercisesPerformedPerDay.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) {
                    // The list is rebuilt element by element so that null entries keep their
                    // positions.
                    val list = arrayListOf<PatientNotification?>()
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        // Each element's flag is read before its body, matching the per-element
                        // flag written in writeToParcel.
                        list += if (parcel.readInt() != 0) PatientNotification.CREATOR.createFromParcel(parcel) else null
                    }
                    list
                } else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which Parcel fills when
         * reading arrays of this type.
         */
        override fun newArray(size: Int): Array<PatientSpecificDetail?> {
            return arrayOfNulls(size)
        }

    }

}
