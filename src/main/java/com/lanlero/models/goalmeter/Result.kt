package com.lanlero.models.goalmeter

/**
 * Inside this package this class shadows kotlin.Result. Every field except the flag is nullable
 * with no default; the flag starts false.
 */
data class Result(

        var BestExtension:String?,
        var BestFlexion: String?,
        var Extension: String?,
        var ExtensionAchieved:String?,
        var ExtensionRange:String?,
        var Flexion: String?,
        var FlexionAchieved: String?,
        var FlexionRange: String?,
        var FlexionandExtensionAchieved: Boolean = false,
        var ID:Int?,
        var LstExtensionRange: String?,
        var LstFlexionRange: String?,
        var WeekName: String?
)
