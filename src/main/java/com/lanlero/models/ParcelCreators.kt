package com.lanlero.models

import android.os.Parcelable

/**
 * The CREATOR of a @Parcelize class is generated into its bytecode, where Kotlin source in this
 * module cannot name it; hand-written readers fetch it here.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> creatorOf(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
