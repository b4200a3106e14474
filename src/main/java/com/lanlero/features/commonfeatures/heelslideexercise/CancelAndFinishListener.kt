/*
 * Click listener that dismisses the given dialog and then finishes the heel-slide activity; the
 * pain-score dialog uses it for its Cancel button.
 */
package com.lanlero.features.commonfeatures.heelslideexercise

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

internal class CancelAndFinishListener(private val dialog: MaterialDialog, private val activity: HeelSlideActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        activity.finish()
    }
}
