/*
 * Holds one medication time slot with its medicines, mapped from JSON by Gson and copied through
 * an Android Parcel. writeToParcel writes the four fields in constructor order, putting a 1/0
 * presence flag before the nested MedicationTime, the ID and the PatientMedicine list.
 * CREATOR.createFromParcel reads them back in the same order. ReminderDetail uses this layout when
 * it parcels its list of these objects, so both methods must stay in step.
 */
package com.lanlero.models.setreminder

import com.lanlero.models.creatorOf
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
data class TimeMedicine(
    @field:SerializedName("MedicationTime")
    var medicationTime: MedicationTime?,
    @field:SerializedName("MedicationTimeID")
    var medicationTimeID: Int?,
    @field:SerializedName("PatientMedicines")
    var patientMedicines: List<PatientMedicine?>?,
    @field:SerializedName("SelectedMedicines")
    var selectedMedicines:List<String>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TimeMedicine> {
        override fun createFromParcel(parcel: Parcel): TimeMedicine {
            // Reads follow writeToParcel's order: time flag and object, ID flag and value, list
            // flag, size and flagged elements, then the string list.
            return TimeMedicine(
                if(parcel.readInt() != 0)
                    creatorOf<MedicationTime>().createFromParcel(parcel)
                else
                    null,
                if(parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                if(parcel.readInt() != 0){
                    // A present list of three with a null middle entry is written as 1, 3, 1,
                    // first, 0, 1, third. This loop turns those bytes back into three entries with
                    // null at index 1.
                    val patientMedicineSize = parcel.readInt()
                    val list = ArrayList<PatientMedicine?>(patientMedicineSize)
                    for (i in 0 until patientMedicineSize){
                        list.add(
                            if(parcel.readInt() != 0)
                                creatorOf<PatientMedicine>().createFromParcel(parcel)
                            else
                                null
                        )
                    }
                    list
                }else
                    null,
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<TimeMedicine?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written with a leading 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(medicationTime != null) {
            parcel.writeInt(1)
            medicationTime?.writeToParcel(parcel,0)
        }
        else
            parcel.writeInt(0)
        if(medicationTimeID != null){
            parcel.writeInt(1)
            // The ID is written as the flag then the value, so 12 becomes 1, 12, while null is a
            // single 0.
            parcel.writeInt(medicationTimeID!!)
        }
        else{
            parcel.writeInt(0)
        }
        if(patientMedicines != null){
            parcel.writeInt(1)
            parcel.writeInt(patientMedicines?.size ?: 0)
            patientMedicines?.forEach {
                if(it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                }
                else
                    parcel.writeInt(0)
            }
        }
        else{
            parcel.writeInt(0)
        }
        // writeStringList handles a null list itself, so no presence flag is written here.
        // createStringArrayList reads this list back last.
        parcel.writeStringList(selectedMedicines)
    }
}
