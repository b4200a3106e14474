/*
 * Maps the two dialog themes to style resources and picks one by reading the context's primary
 * text color.
 */
package com.afollestad.materialdialogs

import android.content.Context
import androidx.annotation.StyleRes
import com.afollestad.materialdialogs.utils.MDUtil.isColorDark
import com.afollestad.materialdialogs.utils.MDUtil.resolveColor

enum class Theme(@StyleRes val styleRes: Int) {

  LIGHT(R.style.MD_Light), DARK(R.style.MD_Dark);

  companion object {
    /** Infers the theme based on the current text color */
    fun inferTheme(context: Context): Theme {
      val textColorPrimary = resolveColor(context, attr = android.R.attr.textColorPrimary)
      // Dark text implies a light background, so LIGHT is chosen, and light text yields DARK.
      return if (textColorPrimary.isColorDark()) LIGHT else DARK
    }
  }
}
