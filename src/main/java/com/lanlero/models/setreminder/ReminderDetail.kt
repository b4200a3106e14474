/*
 * Carries a reminder's settings between Gson-mapped fields and an Android Parcel. Gson fills the
 * properties from the JSON keys named in the SerializedName annotations. writeToParcel and
 * CREATOR.createFromParcel flatten and rebuild the object field by field in constructor-parameter
 * order, handing nested LstWeekDay, TimeMedicine and WeekDays values to their own parcel code. Any
 * change to the order or encoding on one side must be made on the other side too.
 */
package com.lanlero.models.setreminder

import com.lanlero.models.creatorOf
import android.os.Parcel
import android.os.Parcelable
import com.lanlero.models.hpremineder.WeekDays
import com.google.gson.annotations.SerializedName
/**
 * Every property is nullable, so a JSON payload with missing keys gives nulls. The parcel code
 * therefore encodes absence for each field that is not a String.
 */
data class ReminderDetail(
    @field:SerializedName("CreatedBy")
    var createdBy: String?,
    @field:SerializedName("CreatedDate")
    var createdDate: String?,
    @field:SerializedName("Days")
    var days: String?,
    @field:SerializedName("IsFormChanged")
    var isFormChanged: Boolean?,
    @field:SerializedName("IsMedicationReminderOn")
    var isMedicationReminderOn: Boolean?,
    @field:SerializedName("LstWeekDays")
    var lstWeekDays: List<LstWeekDay?>?,
    @field:SerializedName("MedicationTimePerDay")
    var medicationTimePerDay: Int?,
    @field:SerializedName("PatientID")
    var patientID: Int?,
    @field:SerializedName("PatientName")
    var patientName: String?,
    @field:SerializedName("TimeMedicine")
    var timeMedicine: List<TimeMedicine?>?,
    @field:SerializedName("Times")
    var times: String?,
    @field:SerializedName("WeekDays")
    var weekDays: WeekDays?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ReminderDetail> {
        override fun createFromParcel(parcel: Parcel): ReminderDetail {
            // Arguments are evaluated left to right, so the reads run in constructor-parameter
            // order. They must match the write order in writeToParcel exactly, or every later
            // field is read from the wrong bytes.
            return ReminderDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() != 0)
                    parcel.readInt() != 0
                else
                    null,
                if(parcel.readInt() != 0)
                    parcel.readInt() != 0
                else
                    null,
                if(parcel.readInt() != 0){
                    // The size is read only after a presence flag of 1. A present but empty list
                    // is written as 1 then 0, so it comes back as an empty list, not null.
                    val lstWeekDaysSize = parcel.readInt()
                    val list = ArrayList<LstWeekDay?>(lstWeekDaysSize)
                    for (i in 0 until  lstWeekDaysSize){
                        // Each element has its own 1/0 flag, so null entries inside the list
                        // survive the round trip. For example, [a, null] is written as 1, 2, 1,
                        // a's bytes, 0.
                        list.add(
                            if(parcel.readInt() != 0)
                                creatorOf<LstWeekDay>().createFromParcel(parcel)
                            else
                                null
                        )
                    }
                    list
                }else
                    null,
                if(parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                if(parcel.readInt() != 0)
                    parcel.readInt()
                else
                    null,
                parcel.readString(),
                if(parcel.readInt() != 0){
                    val timeMedicineSize = parcel.readInt()
                    val list = ArrayList<TimeMedicine?>(timeMedicineSize)
                    for (i in 0 until timeMedicineSize){
                        // Same element layout as the week-day list, but rebuilt through
                        // TimeMedicine.CREATOR, which reads in the order
                        // TimeMedicine.writeToParcel writes.
                        list.add(
                            if(parcel.readInt() != 0)
                                TimeMedicine.CREATOR.createFromParcel(parcel)
                            else
                                null
                        )
                    }
                    list
                }else
                    null,
                parcel.readString(),
                if(parcel.readInt() != 0)
                    WeekDays.CREATOR.createFromParcel(parcel)
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<ReminderDetail?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero declares that the parcel contents include no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written with a leading 1/0 presence flag
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Strings get no separate flag because Parcel.writeString accepts null and readString
        // returns it again.
        parcel.writeString(createdBy)
        parcel.writeString(createdDate)
        parcel.writeString(days)
        if(isFormChanged != null) {
            parcel.writeInt(1)
            // A present Boolean takes two ints: the flag 1, then 1 for true or 0 for false. False
            // is therefore written as 1, 0, and null as a single 0.
            parcel.writeInt(if(isFormChanged == true) 1 else 0)
        }
        else
            parcel.writeInt(0)
        if(isMedicationReminderOn != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(isMedicationReminderOn == true) 1 else 0)
        }
        else
            parcel.writeInt(0)
        if(lstWeekDays != null){
            parcel.writeInt(1)
            // The size must come before the elements so the reader knows how many element flags to
            // loop over.
            parcel.writeInt(lstWeekDays?.size ?: 0)
            lstWeekDays?.forEach{
                if(it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel,0)
                }
                else{
                    parcel.writeInt(0)
                }
            }
        }
        else
            parcel.writeInt(0)
        if(medicationTimePerDay != null) {
            parcel.writeInt(1)
            // Written as the flag then the value, so 3 becomes 1, 3.
            parcel.writeInt(medicationTimePerDay!!)
        }
        else
            parcel.writeInt(0)
        if(patientID != null) {
            parcel.writeInt(1)
            parcel.writeInt(patientID!!)
        }
        else
            parcel.writeInt(0)
        parcel.writeString(patientName)
        if(timeMedicine != null){
            parcel.writeInt(1)
            parcel.writeInt(timeMedicine?.size ?: 0)
            timeMedicine?.forEach{
                if(it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel,0)
                }
                else{
                    parcel.writeInt(0)
                }
            }
        }
        else
            parcel.writeInt(0)
        parcel.writeString(times)
        if(weekDays != null){
            parcel.writeInt(1)
            // The nested WeekDays writes its fields straight after the flag, and WeekDays.CREATOR
            // must consume exactly those bytes on the read side.
            weekDays?.writeToParcel(parcel,0)
        }
        else{
            parcel.writeInt(0)
        }
    }
}
