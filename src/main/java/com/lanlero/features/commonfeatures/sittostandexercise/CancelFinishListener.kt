/*
 * Click handler that closes the given dialog and then finishes the sit-to-stand activity; the pain
 * score dialog uses it for its cancel button.
 */
package com.lanlero.features.commonfeatures.sittostandexercise

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

internal class CancelFinishListener(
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
