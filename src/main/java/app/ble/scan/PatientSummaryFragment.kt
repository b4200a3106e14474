/*
 * Fragment that shows a patient summary: the range-of-motion delta with an up or down triangle,
 * four exercise progress bars with an adherence percentage, days post-op as two digits, and a
 * steps alert icon. onActivityCreated binds three cards to graph activities, each receiving the
 * patientId stored by setPatientData. setPatientData fills every section through requireView, so
 * it may only be called once the view exists. Acknowledging an alert is forwarded to the hosting
 * PatientDetailActivity, so the fragment must be placed in that activity.
 */
package app.ble.scan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.features.healthprovider.graphs.exercisegraph.ExerciseGraphActivity
import com.lanlero.features.healthprovider.graphs.romgraph.ROMActivity
import com.lanlero.features.healthprovider.graphs.steps.StepsGraphActivity
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity
import com.lanlero.hp.R
import com.lanlero.models.patientspecificdetail.ExercisesPerformedPerDay
import com.lanlero.models.patientspecificdetail.PatientNotification
import com.lanlero.models.patientspecificdetail.PatientSpecificDetail
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView

class PatientSummaryFragment : BaseFragment() {

    /**
     * Stays -1 until setPatientData runs, so a graph opened earlier receives -1.
     */
    private var patientId: Int = -1
    /**
     * Degree sign appended after the ROM delta text.
     */
    private val degreeSymbol = '\u00B0'

    companion object {
        /**
         * The bundle is empty; all data arrives later through setPatientData.
         */
        fun newInstance(): PatientSummaryFragment {
            val fragBundle = Bundle()
            val frag =
                PatientSummaryFragment()
            frag.arguments = fragBundle
            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_section_one,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindClickListeners()

    }

    /**
     * Each listener starts a graph activity with the current patientId under the "patientId"
     * extra, read at click time.
     */
    private fun bindClickListeners() {

        requireView().findViewById<LinearLayout>(R.id.layout_activity_score)
            .setOnClickListener {
                launchRomGraph()
            }

        requireView().findViewById<CardView>(R.id.cardTotalStepsDay).setOnClickListener {
            launchStepsGraph()
        }

        requireView().findViewById<CardView>(R.id.cardExerciseRom).setOnClickListener {
            launchExerciseGraph()
        }
    }

    private fun launchExerciseGraph() {
        val intent = Intent(requireActivity(), ExerciseGraphActivity::class.java)
        intent.putExtra("patientId", patientId)
        startActivity(intent)
    }

    private fun launchStepsGraph() {
        val intent = Intent(requireActivity(), StepsGraphActivity::class.java)
        intent.putExtra("patientId", patientId)
        startActivity(intent)
    }

    private fun launchRomGraph() {
        val intent = Intent(requireActivity(), ROMActivity::class.java)
        intent.putExtra("patientId", patientId)
        startActivity(intent)

    }

    /**
     * Stores the id first so graph launches use it; the four sections are filled independently of
     * one another.
     */
    fun setPatientData(patientId: Int, patientDetail: PatientSpecificDetail) {
        this.patientId = patientId
        showRomDelta(patientDetail)
        showExerciseProgress(patientDetail)
        showDaysPostOp(patientDetail)
        showNotifications(patientDetail)
    }

    /**
     * Null entries are skipped; every other entry goes to showStepsAlert, which does its own type
     * check.
     */
    private fun showNotifications(patientDetail: PatientSpecificDetail) {
        val notifications = patientDetail.notifications
        if (notifications != null && notifications.isNotEmpty()) {
            for (notification in notifications) {
                notification?.let {
                    showStepsAlert(it)
                }
            }
        }

    }

    /**
     * Only type 3 notifications not yet notified show the icon; clicking it opens the dialog and
     * hides the icon again. If several qualify, each call replaces the click listener, so the icon
     * opens the dialog for the last one.
     */
    private fun showStepsAlert(notification: PatientNotification) {
        if (notification.notificationType!! == 3) {
            if (!notification.isNotified!!) {
                val imageView = requireView().findViewById<GTImageView>(R.id.alert_steps)
                imageView.visibility = View.VISIBLE

                requireView().findViewById<GTImageView>(R.id.alert_steps).setOnClickListener {
                    showConfirmDialog(notification.notificationValue!!, notification.iD!!)
                    val imageView = requireView().findViewById<GTImageView>(R.id.alert_steps)
                    imageView.visibility = View.INVISIBLE
                }

            }
        }
    }

    /**
     * Not cancelable, so only OK closes it, which also passes the notification id on.
     */
    private fun showConfirmDialog(message: String, id: Int) {
        MaterialDialog(requireContext()).title(R.string.app_generic_name).message(text = message)
            .cancelable(false).positiveButton(R.string.ok, text = "Ok", click = { dialog ->
                dialog.dismiss()
                openPatientDetail(id)
            }).show()
    }

    /**
     * The cast requires the host activity to be PatientDetailActivity.
     */
    private fun openPatientDetail(i: Int) {
        (activity as PatientDetailActivity).onNotificationAcknowledged(i)

    }

    /**
     * Writes days post-op as two single digits capped at 90: 5 shows "0","5", 42 shows "4","2", 95
     * and 120 both show "9","0". A null value leaves both fields unchanged.
     */
    private fun showDaysPostOp(data: PatientSpecificDetail) {
        if (data.dPO != null) {
            val ndigits1 = countDigits(data.dPO!!)
            // Three or more digits means 100 or more, shown as the cap.
            if (ndigits1 > 2) {
                requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op1).text =
                    "9"
                requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op2).text =
                    "0"
            } else {
                if (ndigits1 == 1) {

                    requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op1).text =
                        "0"
                    requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op2).text =
                        "${data.dPO}"
                } else {
                    // Two-digit values from 91 to 99 are capped too.
                    if (data.dPO!! > 90) {
                        requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op1).text =
                            "9"
                        requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op2).text =
                            "0"
                    } else {
                        // Reached for 0, which countDigits reports as zero digits, and for 10 to
                        // 90.
                        val daysChars = data.dPO.toString().toCharArray()
                        when {
                            daysChars.size == 2 -> {
                                requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op1).text =
                                    "${daysChars[0]}"
                                requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op2).text =
                                    "${daysChars[1]}"
                            }
                            else -> {
                                // Only 0 lands here, giving "0","0".
                                requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op1).text =
                                    "0"
                                requireView().findViewById<ConsensusTextView>(R.id.txt_days_post_op2).text =
                                    "${daysChars[0]}"
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Counts digits by dividing by ten until zero: 345 gives 34, 3, 0, so 3. Zero returns 0, not
     * 1.
     */
    private fun countDigits(days: Int): Int {
        var count = 0
        var n = days
        while (n != 0) {
            n /= 10
            ++count
        }
        return count
    }

    /**
     * All four counts must be non-null; each becomes its bar's progress and they feed
     * computeAdherence.
     */
    private fun showExerciseProgress(patientDetail: PatientSpecificDetail) {
        val progress = patientDetail.exercisesPerformedPerDay
        if (progress != null) {
            requireView().findViewById<ProgressBar>(R.id.pb1).progress =
                progress.sittingLift!!
            requireView().findViewById<ProgressBar>(R.id.pb2).progress =
                progress.heelSlide!!
            requireView().findViewById<ProgressBar>(R.id.pb3).progress =
                progress.sitToStand!!
            requireView().findViewById<ProgressBar>(R.id.pb4).progress =
                progress.kneeToChest!!

            val adherencePercentage = computeAdherence(progress)
            requireView().findViewById<ConsensusTextView>(R.id.txt_avg_steps_perday)
                .text = "${patientDetail.totalStepsPerDay}"
            requireView().findViewById<ConsensusTextView>(R.id.txt_exc_perDay)
                .text = "$adherencePercentage"
        }
    }

    /**
     * The sum divided by 400 then times 100 equals the mean of the four counts.
     */
    private fun computeAdherence(progress: ExercisesPerformedPerDay): Int {

        val sumOfExercises =
            progress.sittingLift!! + progress.heelSlide!! + progress.sitToStand!! + progress.kneeToChest!!
        val adherencePercentage = ((sumOfExercises / 400.00) * 100)
        // Round to the nearest int
        val percentage = adherencePercentage.toFloat()
        // The float and the double differ only by float precision, so the +1 branch is not taken
        // for ordinary values and Math.round does the rounding: a sum of 265 gives 66.25 and
        // returns 66, while 266 gives 66.5 and returns 67.
        val number = percentage - adherencePercentage
        val roundedAdherencePercentage = Math.round(
            if (number >= 0.5) percentage + 1 else percentage
        )
        logger.debug("tga", roundedAdherencePercentage.toString())
        return roundedAdherencePercentage
    }

    /**
     * A null delta leaves the view unchanged. Exactly "-" hides the triangle (GONE frees its
     * space) and shows the dash. Any other text containing "-", such as "-5", shows the down
     * triangle and "-5 °"; otherwise, such as "12", the up triangle and "12 °".
     */
    private fun showRomDelta(patientDetail: PatientSpecificDetail) {
        val romDelta = patientDetail.rOMDelta
        if (romDelta != null) {
            if (romDelta == "-") {
                requireView().findViewById<GTImageView>(R.id.image_triangle).visibility = View.GONE
                requireView().findViewById<ConsensusTextView>(R.id.txt_rom_delta).text = romDelta
            } else {
                if (romDelta.contains("-")) {
                    // Show down triangle and the delta in degrees
                    requireView().findViewById<GTImageView>(R.id.image_triangle).visibility =
                        View.VISIBLE
                    requireView().findViewById<GTImageView>(R.id.image_triangle).setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.triangle_down
                        )
                    )
                    requireView().findViewById<ConsensusTextView>(R.id.txt_rom_delta).text =
                        "$romDelta $degreeSymbol"
                } else {
                    // Show up triangle and the delta in degrees
                    requireView().findViewById<GTImageView>(R.id.image_triangle).visibility =
                        View.VISIBLE
                    requireView().findViewById<GTImageView>(R.id.image_triangle).setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.traingle_up
                        )
                    )
                    requireView().findViewById<ConsensusTextView>(R.id.txt_rom_delta).text =
                        "$romDelta $degreeSymbol"
                }
            }
        }
    }


}
