/*
 * ROMDataModel carries a rounded range-of-motion angle, a composite accuracy, and accuracy and
 * orientation integers for a w-prefixed and a b-prefixed group, all defaulting to 0. Instances are
 * built empty or from raw values, where only the angle is converted from Float. They cross process
 * or component boundaries as a Parcel: writeToParcel writes the ten fields in a fixed order, and
 * CREATOR hands the parcel to the protected constructor, which must read them back in that same
 * order.
 */
package com.lanlero.models.romdata

import android.os.Parcel
import android.os.Parcelable

class ROMDataModel : Parcelable {

    var romAngle: Int = 0

    var compositeAccuracy: Int = 0

    var wGyroAccuracy: Int = 0

    var wAccelAccuracy: Int = 0

    var wMagnetAccuracy: Int = 0

    var wOrientation: Int = 0

    var bGyroAccuracy: Int = 0

    var bAccelAccuracy: Int = 0

    var bMagnetAccuracy: Int = 0

    var bOrientation: Int = 0

    /**
     * Each field is assigned to itself, so every value stays at its declared default of 0.
     */
    constructor() {
        romAngle = romAngle
        compositeAccuracy = compositeAccuracy
        wGyroAccuracy = wGyroAccuracy
        wAccelAccuracy = wAccelAccuracy
        wMagnetAccuracy = wMagnetAccuracy
        wOrientation = wOrientation
        bGyroAccuracy = bGyroAccuracy
        bAccelAccuracy = bAccelAccuracy
        bMagnetAccuracy = bMagnetAccuracy
        bOrientation = bOrientation
    }

    // The orientation arguments are stored as passed.
    constructor(romAngle:Float, compositeAccuracy:Int, wGyroAccuracy:Int, wAccelAccuracy:Int, wMagnetAccuracy:Int, wOrientation:Int, bGyroAccuracy:Int, bAccelAccuracy:Int, bMagnetAccuracy:Int, bOrientation:Int){
        // Math.round on a Float gives floor(x + 0.5) as an Int, so 12.4 becomes 12, 12.5 becomes
        // 13 and -12.5 becomes -12.
        this.romAngle = Math.round(romAngle)
        this.compositeAccuracy=compositeAccuracy
        this.wGyroAccuracy=wGyroAccuracy
        this.wAccelAccuracy=wAccelAccuracy
        this.wMagnetAccuracy=wMagnetAccuracy
        this.wOrientation=wOrientation
        this.bGyroAccuracy=bGyroAccuracy
        this.bAccelAccuracy=bAccelAccuracy
        this.bMagnetAccuracy=bMagnetAccuracy
        this.bOrientation=bOrientation
    }


    /**
     * A default instance prints as {romAngle: 0, compositeAccuracy: 0, ...} with all ten fields in
     * declaration order, each after its own name.
     */
    override fun toString(): String {
        var romAngleText:String="romAngle: $romAngle"
        var compositeAccuracyText:String=", compositeAccuracy: $compositeAccuracy"
        var wGyroAccuracyText:String=", wGyroAccuracy: $wGyroAccuracy"
        var wAccelAccuracyText:String=", wAccelAccuracy: $wAccelAccuracy"
        var wMagnetAccuracyText:String=", wMagnetAccuracy: $wMagnetAccuracy"
        var wOrientationText:String=", wOrientation: $wOrientation"
        var bGyroAccuracyText:String=", bGyroAccuracy: $bGyroAccuracy"
        var bAccelAccuracyText:String=", bAccelAccuracy: $bAccelAccuracy"
        var bMagnetAccuracyText:String=", bMagnetAccuracy: $bMagnetAccuracy"
        var bOrientationText:String=", bOrientation: $bOrientation"
        return "{" + romAngleText + compositeAccuracyText + wGyroAccuracyText + wAccelAccuracyText + wMagnetAccuracyText + wOrientationText + bGyroAccuracyText + bAccelAccuracyText + bMagnetAccuracyText + bOrientationText + "}"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue stores each Int together with a type tag, so the read side gets back boxed
     * Integers. Keep this order identical to the Parcel constructor's read order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(romAngle)
        dest.writeValue(compositeAccuracy)
        dest.writeValue(wGyroAccuracy)
        dest.writeValue(wAccelAccuracy)
        dest.writeValue(wMagnetAccuracy)
        dest.writeValue(wOrientation)
        dest.writeValue(bGyroAccuracy)
        dest.writeValue(bAccelAccuracy)
        dest.writeValue(bMagnetAccuracy)
        dest.writeValue(bOrientation)
    }


    /**
     * Each non-null cast to Int throws if the value read at that position is null or of another
     * type, so a parcel that was not written by writeToParcel fails here.
     */
    protected constructor(parcel: Parcel) {
        romAngle = parcel.readValue(Int::class.java.classLoader) as Int
        compositeAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        wGyroAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        wAccelAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        wMagnetAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        wOrientation = parcel.readValue(Int::class.java.classLoader) as Int
        bGyroAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        bAccelAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        bMagnetAccuracy = parcel.readValue(Int::class.java.classLoader) as Int
        bOrientation = parcel.readValue(Int::class.java.classLoader) as Int
    }

    /**
     * Android looks up this object through the CREATOR name to rebuild instances from a parcel.
     * newArray returns an array of the requested size with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<ROMDataModel> {
        override fun createFromParcel(parcel: Parcel): ROMDataModel {
            return ROMDataModel(parcel)
        }

        override fun newArray(size: Int): Array<ROMDataModel?> {
            return arrayOfNulls(size)
        }
    }



}
