/*
 * Lets a patient pick a pain score from 0 to 10 by tapping one of eleven number layouts,
 * highlights the choice, and then either hands the score back to the calling activity or sends it
 * through the presenter. onCreate builds the toolbar, wires every tappable view to onClick and
 * reads the "painScoreFor" extra. Each tap stores the score in selectedScore, clears every earlier
 * highlight with resetTextScaling, then applies the new one with highlightSelection. The enter
 * button runs submitPainScore, and the presenter answers through showResult or showError, which
 * hide the progress indicator shown at submit time and open a dialog.
 */
package com.lanlero.features.patient.painscore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView
import app.ble.scan.BaseActivity
import app.ble.scan.LoginCallbacks as PainScoreContract
import app.ble.scan.PatientPresenter
import kotlinx.android.synthetic.main.activity_pain_score.*

class PainScoreActivity : BaseActivity(), View.OnClickListener, PainScoreContract.ViewCallback {

    // Built with this activity as its view callback, so whatever onServiceResult produces comes
    // back through showResult or showError.
    private val presenter: PainScoreContract.ServiceCallback = PatientPresenter(this)
    // -1 means no level has been tapped yet; only onClick changes it, always to a value from 0 to
    // 10, and submitPainScore sends nothing to the presenter while it is negative.
    private var selectedScore = -1
    // The "" start value never matters, because onCreate overwrites it with getStringExtra, which
    // gives null when the extra is absent; submitPainScore branches only on null versus non-null,
    // so even an empty string selects the return-to-caller path.
    private var painScoreFor: String? = ""

    /**                                         GENERIC & COMMON                                    **/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pain_score)

        setupToolbar()
        bindClickListeners()

        // Read after the listeners are set, but no tap can be handled before onCreate returns, so
        // submitPainScore always sees the final value.
        painScoreFor = intent.getStringExtra("painScoreFor")
    }

    private fun bindClickListeners() {
        layout_0.setOnClickListener(this)
        layout_1.setOnClickListener(this)
        layout_2.setOnClickListener(this)
        layout_3.setOnClickListener(this)
        layout_4.setOnClickListener(this)
        layout_5.setOnClickListener(this)
        layout_6.setOnClickListener(this)
        layout_7.setOnClickListener(this)
        layout_8.setOnClickListener(this)
        layout_9.setOnClickListener(this)
        layout_10.setOnClickListener(this)
        buttonEnterPainScore.setOnClickListener(this)
    }

    private fun setupToolbar() {
        screenTitle.text = this.getString(R.string.title_activity_pain_score)
        // INVISIBLE rather than GONE keeps the icon's space, so the title stays where the layout
        // placed it.
        ivUserProfile.visibility = View.INVISIBLE
        ivBackButton.visibility = View.VISIBLE
        // Finishing here sets no result, so a caller started for a result gets
        // Activity.RESULT_CANCELED and no "PainScore" extra.
        ivBackButton.setOnClickListener { finish() }
    }

    // finishOnClose is passed straight through to the dialog and decides whether pressing OK also
    // closes this screen.
    override fun showResult(finishOnClose: Boolean, message: String) {
        hideProgress()
        showPainScoreDialog(message, finishOnClose)
    }

    override fun showError(message: String) {
        hideProgress()
        showErrorDialog(activity, message)
    }

    fun getViewContext(): Context = this

    override fun getAppContext(): Context = activity.applicationContext

    // Because the dialog is cancelable, dismissing it by back press or outside tap skips the
    // positive-button lambda, so the screen stays open even when finishOnClose is true.
    private fun showPainScoreDialog(message: String, finishOnClose: Boolean) {
        MaterialDialog(activity)
            .title(text = "TracPatch")
            .message(text = message)
            .cancelable(true)
            .positiveButton(R.string.ok) {
                if (finishOnClose) {
                    finish()
                }
            }.show()
    }

    override fun onClick(view: View?) {
        // Scores come in pairs that share one coloured band and one smiley (0–1, 2–3, 4–5, 6–7,
        // 8–9), with 10 alone; each pair still has its own colour resource. For example, tapping
        // layout_3 sets 3, whitens all bands, then paints layout_2_3 with three_painScore and
        // switches least_painScore_smiley to its white variant.
        when (view?.id!!) {
            R.id.layout_0 -> {
                selectedScore = 0
                // The reset has to run before the highlight: it whitens every band and restores
                // every smiley, so calling it afterwards would erase the new selection.
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.zero_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.no_pain_white)
                highlightSelection(txt_zero, layout_0_1, color, no_painScore_smiley, drawable)
            }
            R.id.layout_1 -> {
                selectedScore = 1
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.one_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.no_pain_white)
                highlightSelection(txt_one, layout_0_1, color, no_painScore_smiley, drawable)
            }
            R.id.layout_2 -> {
                selectedScore = 2
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.two_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.least_pain_white)
                highlightSelection(txt_two, layout_2_3, color, least_painScore_smiley, drawable)
            }
            R.id.layout_3 -> {
                selectedScore = 3
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.three_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.least_pain_white)
                highlightSelection(txt_three, layout_2_3, color, least_painScore_smiley, drawable)
            }
            R.id.layout_4 -> {
                selectedScore = 4
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.four_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.mild_pain_white)
                highlightSelection(txt_four, layout_4_5, color, mild_painScore_smiley, drawable)
            }
            R.id.layout_5 -> {
                selectedScore = 5
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.five_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.mild_pain_white)
                highlightSelection(txt_five, layout_4_5, color, mild_painScore_smiley, drawable)
            }
            R.id.layout_6 -> {
                selectedScore = 6
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.six_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.moderate_pain_white)
                highlightSelection(txt_six, layout_6_7, color, moderatepainScore_smiley, drawable)
            }
            R.id.layout_7 -> {
                selectedScore = 7
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.seven_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.moderate_pain_white)
                highlightSelection(txt_seven, layout_6_7, color, moderatepainScore_smiley, drawable)
            }
            R.id.layout_8 -> {
                selectedScore = 8
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.eight_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.severe_pain_white)
                highlightSelection(txt_eight, layout_8_9, color, severe_painScore_smiley, drawable)
            }
            R.id.layout_9 -> {
                selectedScore = 9
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.nine_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.severe_pain_white)
                highlightSelection(txt_nine, layout_8_9, color, severe_painScore_smiley, drawable)
            }
            R.id.layout_10 -> {
                selectedScore = 10
                resetTextScaling()
                val color = ContextCompat.getColor(this, R.color.ten_painScore)
                val drawable = ContextCompat.getDrawable(this, R.drawable.excruciating_pain_white)
                highlightSelection(txt_ten, layout_10_10, color, ex_painScore_smiley, drawable)
            }
            // The button shares this listener, so submitting goes through the same dispatch as the
            // score taps.
            R.id.buttonEnterPainScore -> submitPainScore()
        }
    }

    private fun submitPainScore() {
        // When opened with "painScoreFor", the score goes back to the caller instead of the server
        if (painScoreFor != null) {
            // The caller receives the raw selectedScore under "PainScore", which is -1 if nothing
            // was tapped, because this path does not check the score.
            val intent = Intent()
            intent.putExtra("PainScore", selectedScore)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        // 0 is a valid score, so the test is >= 0 rather than > 0.
        if (selectedScore >= 0) {
            // The progress shown here is hidden only by showResult or showError, so the presenter
            // has to call one of them to clear it.
            showProgress(false)
            // The patient id is taken from the stored preferences when the score is submitted, not
            // when the screen opens, and is passed on as a string.
            val patientId = userSecurePreferences.patientId.toString()
            presenter.onServiceResult(selectedScore, patientId)
        } else {
            showMessageDialog(
                this,
                getString(R.string.pain_score_error_message), true
            )
        }
    }

    // Marks the chosen level: its number grows to 1.6 scale at size 16 against the 1.2 scale and
    // size 14 baseline, its band gets the level's colour, and the band's smiley is swapped for the
    // white variant passed in.
    private fun highlightSelection(
        textView: ConsensusTextView,
        linearLayout: LinearLayout,
        color: Int,
        imageView: GTImageView,
        drawable: Drawable?
    ) {
        textView.scaleX = 1.6f
        textView.scaleY = 1.6f
        textView.textSize = 16f
        linearLayout.setBackgroundColor(color)
        imageView.setImageDrawable(drawable)
    }

    // The only place a highlight is undone: it returns all eleven numbers, all six bands and all
    // six smileys to baseline, so a previous selection in any band is cleared whichever level is
    // tapped next.
    private fun resetTextScaling() {
        txt_zero.scaleX = 1.2f
        txt_zero.scaleY = 1.2f
        txt_zero.textSize = 14f
        txt_one.scaleX = 1.2f
        txt_one.scaleY = 1.2f
        txt_one.textSize = 14f
        txt_two.scaleX = 1.2f
        txt_two.scaleY = 1.2f
        txt_two.textSize = 14f
        txt_three.scaleX = 1.2f
        txt_three.scaleY = 1.2f
        txt_three.textSize = 14f
        txt_four.scaleX = 1.2f
        txt_four.scaleY = 1.2f
        txt_four.textSize = 14f
        txt_five.scaleX = 1.2f
        txt_five.scaleY = 1.2f
        txt_five.textSize = 14f
        txt_six.scaleX = 1.2f
        txt_six.scaleY = 1.2f
        txt_six.textSize = 14f
        txt_seven.scaleX = 1.2f
        txt_seven.scaleY = 1.2f
        txt_seven.textSize = 14f
        txt_eight.scaleX = 1.2f
        txt_eight.scaleY = 1.2f
        txt_eight.textSize = 14f
        txt_nine.scaleX = 1.2f
        txt_nine.scaleY = 1.2f
        txt_nine.textSize = 14f
        txt_ten.scaleX = 1.2f
        txt_ten.scaleY = 1.2f
        txt_ten.textSize = 14f

        // Every band is whitened, not only the one last highlighted, so no record of the previous
        // selection is needed.
        layout_0_1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        layout_2_3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        layout_4_5.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        layout_6_7.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        layout_8_9.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))
        layout_10_10.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite))

        // These are the non-white counterparts of the drawables that highlightSelection sets, one
        // per band in the same order as the bands above.
        no_painScore_smiley.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_pain))
        least_painScore_smiley.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.least_pain))
        mild_painScore_smiley.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mild_pain))
        moderatepainScore_smiley.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.moderate_pain))
        severe_painScore_smiley.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.severe_pain))
        ex_painScore_smiley.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.excruciating_pain))
    }

    companion object
}
