/*
 * Click handler for the pain score dialog's submit button: it closes that dialog and then finishes
 * the sit-to-stand activity.
 */
package com.lanlero.features.commonfeatures.sittostandexercise

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

internal class DismissFinishListener(
	private val dialog: MaterialDialog,
	private val activity: SitToStandActivity
) : View.OnClickListener {

	override fun onClick(
		view: View
	) {

		dialog.dismiss()

		activity.finish()
	}
}
