/*
 * Carries one week's flexion and extension goal figures, mapped by Gson from the reply's Result
 * object. Every measurement, including best, ranged and achieved values, is a nullable string, so
 * callers parse any numbers themselves.
 */
package com.lanlero.models.goalmeter

import com.google.gson.annotations.SerializedName

/**
 * Only the combined achieved flag is a Boolean with a default of false, so Kotlin callers must
 * pass every other field.
 */
data class Result(

        @SerializedName("BestExtension") var bestExtension:String?,
        @SerializedName("BestFlexion") var bestFlexion: String?,
        @SerializedName("Extension") var extension: String?,
        @SerializedName("ExtensionAchieved") var extensionAchieved:String?,
        @SerializedName("ExtensionRange") var extensionRange:String?,
        @SerializedName("Flexion") var flexion: String?,
        @SerializedName("FlexionAchieved") var flexionAchieved: String?,
        @SerializedName("FlexionRange") var flexionRange: String?,
        @SerializedName("FlexionandExtensionAchieved") var flexionandExtensionAchieved: Boolean = false,
        @SerializedName("ID") var id:Int?,
        @SerializedName("LstExtensionRange") var lstExtensionRange: String?,
        @SerializedName("LstFlexionRange") var lstFlexionRange: String?,
        @SerializedName("WeekName") var weekName: String?
)
