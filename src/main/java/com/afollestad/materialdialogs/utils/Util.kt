/*
 * Holds resource helpers for dialogs: a string lookup with a fallback id and optional HTML
 * parsing, and a landscape check. The MaterialDialog overload just forwards the dialog's window
 * context to the Context overload.
 */
package com.afollestad.materialdialogs.utils

import android.content.Context
import android.content.res.Configuration
import android.text.Html
import androidx.annotation.CheckResult
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

object Util {

  @CheckResult
  fun getString(
    materialDialog: MaterialDialog,
    @StringRes res: Int? = null,
    @StringRes fallback: Int? = null,
    html: Boolean = false
  ): CharSequence? {
    return getString(materialDialog.windowContext, res, fallback, html)
  }

  /** Resolves [res], or [fallback] when [res] is null, optionally parsed as HTML. */
  @CheckResult
  fun getString(
    context: Context,
    @StringRes res: Int? = null,
    @StringRes fallback: Int? = null,
    html: Boolean = false
  ): CharSequence? {
    // Example: with res null and fallback set, the fallback is used. With both null the id becomes
    // 0, which is not a valid resource id, so null is returned.
    val resourceId = res ?: (fallback ?: 0)
    if (resourceId == 0) return null
    val text = context.resources.getText(resourceId)
    if (html) {
      // Calling toString first drops any styling spans in the resource text before the HTML parse.
      return Html.fromHtml(text.toString())
    }
    return text
  }

  @CheckResult
  fun isLandscape(context: Context): Boolean {
    val configuration = context.resources.configuration
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  }
}
