/*
 * Opens PainScoreActivity for the sit-to-stand exercise under request code 2002, so
 * SitToStandActivity.onActivityResult stores the answer as the finishing pain score and relabels
 * the second button; the dialog stays open meanwhile.
 */
package com.lanlero.features.commonfeatures.sittostandexercise

import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.features.patient.painscore.PainScoreActivity

internal class PainScoreTwoListener(
	private val dialog: MaterialDialog,
	private val activity: SitToStandActivity
) : View.OnClickListener {

	override fun onClick(
		view: View
	) {

		val intent =
			Intent(
				activity,
				PainScoreActivity::class.java
			)

		intent.putExtra(
			"painScoreFor",
			"SitToStand"
		)

		activity.startActivityForResult(
			intent,
			2002
		)
	}
}
