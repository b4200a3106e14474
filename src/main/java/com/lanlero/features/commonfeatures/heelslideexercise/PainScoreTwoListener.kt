/*
 * Click listener for the second pain-score button. It opens PainScoreActivity for the heel slide
 * with request code 2002, which onActivityResult stores as the finishing pain score.
 */
package com.lanlero.features.commonfeatures.heelslideexercise

import android.content.Intent
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.features.patient.painscore.PainScoreActivity

internal class PainScoreTwoListener(private val dialog: MaterialDialog, private val activity: HeelSlideActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(activity, PainScoreActivity::class.java)
        intent.putExtra("painScoreFor", "HeelSlide")
        activity.startActivityForResult(intent, 2002)
    }
}
