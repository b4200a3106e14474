/*
 * Describes one medicine option with display text, a value, a group and selected and disabled
 * flags, mapped from JSON by Gson and made Parcelable for passing between Android components.
 */
package com.lanlero.models.setreminder

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.google.gson.annotations.SerializedName
@Parcelize
data class PatientMedicine(
    @SerializedName("Disabled")
    var disabled: Boolean?,
    @SerializedName("Group")
    var group: String?,
    @SerializedName("Selected")
    var selected: Boolean?,
    @SerializedName("Text")
    var text: String?,
    @SerializedName("Value")
    var value: String?
) : Parcelable {

    /**
     * Entries are equal only if all five fields match, so the same medicine with a different
     * selected or disabled flag counts as a different entry, both here and in hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PatientMedicine

        if (disabled != other.disabled) return false
        if (group != other.group) return false
        if (selected != other.selected) return false
        if (text != other.text) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field adds 0 to the 31-based hash, which keeps hashCode in step with the
        // field-by-field equals.
        var result = disabled?.hashCode() ?: 0
        result = 31 * result + (group?.hashCode() ?: 0)
        result = 31 * result + (selected?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
