/*
 * Resolves a drawable from a theme attribute, a drawable resource or a fallback. When both an
 * attribute and a resource are given, the attribute wins.
 */
package com.afollestad.materialdialogs.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
/** @suppress */
@Suppress("RemoveExplicitTypeArguments")
@CheckResult
fun getDrawable(
  context: Context,
  @DrawableRes res: Int? = null,
  @AttrRes attr: Int? = null,
  fallback: Drawable? = null
): Drawable? {

  if (attr != null) {
    val ta = context.theme.obtainStyledAttributes(intArrayOf(attr))
    try {
      val drawable = ta.getDrawable(0)
      // The fallback only replaces a missing attribute value; with no fallback, the null drawable
      // is returned as is.
      if (drawable == null && fallback != null) {
        return fallback
      }
      return drawable
    } finally {
      // Recycling in finally releases the TypedArray even when getDrawable throws.
      ta.recycle()
    }

  } else if (res != null) {
    return ContextCompat.getDrawable(context, res)

  } else {
    return fallback
  }
}
