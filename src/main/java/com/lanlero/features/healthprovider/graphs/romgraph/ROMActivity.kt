/*
 * Shows a patient's range-of-motion readings as two line charts, one weekly and one monthly, each
 * with a flexion series and an extension series. onCreate reads the patient id from the intent and
 * asks the presenter for data, and the presenter replies through showRomData, showError or
 * setName. showRomData builds the monthly chart first, then the weekly one. For each chart, entry
 * builders turn an ordered date-to-degrees map into entries by position, and along the way they
 * fill the shared label and circle-colour lists and add limit lines. styleDataSet then reads those
 * colour lists, and the axis formatters and styling are applied after the data is set.
 */
package com.lanlero.features.healthprovider.graphs.romgraph

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.models.romgraph.RomData
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DecimalFormat
import app.ble.scan.BaseActivity
import app.ble.scan.RomGraphContract
import app.ble.scan.RomDataPresenter as PresenterImpl
import app.ble.scan.DateFormatter.INSTANCE as ProgressComparator

class ROMActivity : BaseActivity(), RomGraphContract.RomGraphView {

    /**
     * -1 means no patient, and loadRomData makes no request while it stays -1.
     */
    private var patientId: Int = -1
    /**
     * Set only by showRomData, and only when the presenter returns non-null data.
     */
    private lateinit var romData: RomData
    /**
     * X-axis labels for the monthly chart, filled only from the flexion map keys in
     * createMonthlyFlexionEntries and matched to entries by position.
     */
    private val monthlyLabels: MutableList<String> = ArrayList()
    /**
     * X-axis labels for the weekly chart, filled only from the flexion keys in
     * createWeeklyFlexionEntries.
     */
    private val weeklyLabels: MutableList<String> = ArrayList()

    /**
     * One circle colour per monthly flexion point, where index i matches entry i. styleDataSet
     * gives this list to the data set, so it must be filled before styling.
     */
    private val monthlyFlexionColors: MutableList<Int> = ArrayList()
    /**
     * One circle colour per monthly extension point, filled by createMonthlyExtensionEntries
     * before styleDataSet reads it.
     */
    private val monthlyExtensionColors: MutableList<Int> = ArrayList()
    /**
     * Presenter bound to this view, which receives its results; it is stopped in onDestroy.
     */
    private val presenter = PresenterImpl(this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rom)
        setupToolbar()
        loadRomData()
    }

    private fun loadRomData() {
        // A missing extra gives -1, so no request is sent and the charts stay empty.
        patientId = intent.getIntExtra("patientId", -1)
        if (-1 != patientId) {
            showProgress(false)
            // The answer arrives through showRomData, showError or setName.
            presenter.showStep(patientId)
        }
    }

    private fun setupToolbar() {
        val screenTitleTextView =
            findViewById<ConsensusTextView>(R.id.screenTitle)
        screenTitleTextView.text = getString(R.string.activity_titlel_rom)

        val profileImageView = findViewById<CircleImageView>(R.id.ivUserProfile)
        // INVISIBLE rather than GONE, so the hidden profile image still takes up its layout space.
        profileImageView.visibility = View.INVISIBLE

        val backButton = findViewById<AppCompatImageView>(R.id.ivBackButton)
        backButton.visibility = View.VISIBLE
        // The back arrow only closes the activity.
        backButton.setOnClickListener { _: View? -> finish() }
    }

    override fun showError(errorMessage: String) {
        // The progress indicator is hidden before the dialog so the two never show together.
        hideProgress()
        showMessageDialog(this@ROMActivity, errorMessage, true)
    }

    override fun showRomData(data: RomData?) {
        if (data != null) {
            romData = data
            populateMonthlyChart(romData)
            populateWeeklyChart(romData)
            hideProgress()
        } else {
            hideProgress()
            // With no data the user sees a dialog that cannot be cancelled, so OK is the only way
            // out.
            showNoResultDialog()
        }
    }

    private fun showNoResultDialog() {
        MaterialDialog(this)
            .title(R.string.app_generic_name)
            .message(text = getString(R.string.no_result_found))
            .cancelable(false)
            .positiveButton(R.string.ok, "Ok") {
                it.dismiss()
                // Closing the dialog also leaves the screen, since there is nothing to chart.
                finish()
            }
            .show()
    }

    private fun populateWeeklyChart(romData: RomData) {
        val dateTextView =
            findViewById<ConsensusTextView>(R.id.chartWeeklyDateTextView)
        dateTextView.text = romData.weekName
        // Only the first weekly graph entry is used. A null or empty rOMGraphs list gives null
        // maps, so no data sets are built.
        val flexionValues =
            romData.rOMGraphs?.firstOrNull()?.flexionGraphValues
        val extensionValues =
            romData.rOMGraphs?.firstOrNull()?.extensionGraphValues

        val dataSets: MutableList<ILineDataSet> = java.util.ArrayList()
        // A skip count of 0 draws every x label on the weekly chart.
        findViewById<LineChart>(R.id.chartWeekly).xAxis.setLabelsToSkip(0)
        if (flexionValues != null) {
            val average =
                romData.rOMGraphs?.firstOrNull()?.preOpAverageExtension
            // surgeryDate is force-unwrapped, so a null surgery date throws NullPointerException
            // whenever flexion values are present.
            val flexionEntries: List<Entry> = createWeeklyFlexionEntries(
                flexionValues,
                romData.surgeryDate!!,
                average
            )
            val flexionLineDataSet = LineDataSet(
                flexionEntries,
                getString(R.string.flexion)
            )
            // Type 1 shows value text beside large circles, and labelType 1 picks the blue fill
            // and hole colour.
            styleDataSet(flexionLineDataSet, findViewById<LineChart>(R.id.chartWeekly), 1, 1)
            dataSets.add(flexionLineDataSet)
        }
        if (extensionValues != null) {
            val average =
                romData.rOMGraphs?.firstOrNull()?.preOpAverageFlexion
            val extensionEntries: List<Entry> = createWeeklyExtensionEntries(
                extensionValues,
                romData.surgeryDate!!,
                average
            )
            val extensionLineDataSet = LineDataSet(
                extensionEntries,
                getString(R.string.flexion)
            )
            // labelType 2 picks the red fill and hole colour for the extension series.
            styleDataSet(extensionLineDataSet, findViewById<LineChart>(R.id.chartWeekly), 1, 2)
            dataSets.add(extensionLineDataSet)
        }
        // When both maps are null the chart gets no data and is only styled.
        if (!dataSets.isEmpty()) {
            val data = LineData(weeklyLabels, dataSets)
            findViewById<LineChart>(R.id.chartWeekly).data = data
        }
        // The flag is true only when the flexion map is non-null and non-empty; it controls the
        // extra top offset.
        styleChart(
            findViewById<LineChart>(R.id.chartWeekly),
            flexionValues?.isNotEmpty() == true
        )
        val l = findViewById<LineChart>(R.id.chartWeekly).legend
        l.isEnabled = false
        // Left-axis ticks are truncated to whole degrees. Granularity 1 keeps ticks at least one
        // degree apart, so two ticks do not print the same truncated label.
        findViewById<LineChart>(R.id.chartWeekly).axisLeft.setValueFormatter(WeeklyYAxisFormatter)
        findViewById<LineChart>(R.id.chartWeekly).axisLeft.granularity = 1f
        // Each x label is the map key cut down by WeeklyXAxisFormatter.
        findViewById<LineChart>(R.id.chartWeekly).xAxis.setValueFormatter(WeeklyXAxisFormatter)
        // Redraws the chart with the new data, limit lines and styling.
        findViewById<LineChart>(R.id.chartWeekly).invalidate()
    }

    /**
     * Turns the ordered weekly flexion map into entries whose x index is the map position; for
     * example, keys A, B, C get indices 0, 1, 2. Each key is also appended to weeklyLabels. A
     * vertical marker is added at every index whose key compareDates rates 2 against surgeryDate.
     * A horizontal line is drawn at average when it is non-null and non-zero, so 0 means no line.
     */
    private fun createWeeklyFlexionEntries(
        flexionValues: LinkedHashMap<String, Int>,
        surgeryDate: String,
        average: Int?
    ): List<Entry> {
        val flexionEntries: MutableList<Entry> =
            java.util.ArrayList()
        if (average != null && average != 0) {
            addBlueLimitLine(
                findViewById<LineChart>(R.id.chartWeekly),
                average
            )
        }
        var i = 0
        for ((key, value) in flexionValues) {
            logger.debug("#INDEX#", i.toString())
            // Entry takes the y value first and the x index second, with the Int degrees converted
            // to a float.
            val entry = Entry(value.toFloat(), i)
            flexionEntries.add(entry)
            weeklyLabels.add(key)
            // Mark the surgery date on the x axis
            if (ProgressComparator.compareDates(key, surgeryDate) == 2) {
                addXLimitLine(
                    i.toDouble(),
                    findViewById<LineChart>(R.id.chartWeekly)
                )
            }

            i++
        }
        return flexionEntries
    }

    /**
     * Uses the same position indexing as the flexion builder, but adds no labels and no x markers.
     * Its points therefore line up with the flexion labels purely by index. It also adds a
     * horizontal line at a non-null, non-zero average in the same style.
     */
    private fun createWeeklyExtensionEntries(
        extensionValues: LinkedHashMap<String, Int>,
        surgeryDate: String,
        average: Int?
    ): List<Entry> {
        val extensionEntries: MutableList<Entry> =
            java.util.ArrayList()
        if (average != null && average != 0) {
            addBlueLimitLine(
                findViewById<LineChart>(R.id.chartWeekly),
                average
            )
        }
        var i = 0
        for ((_, value) in extensionValues) {
            val entry = Entry(value.toFloat(), i)
            extensionEntries.add(entry)
            i++
        }
        return extensionEntries
    }

    /**
     * Monthly counterpart of populateWeeklyChart. It reads rOMGraphsMonthly and uses type 2
     * styling: no value text, small circles, and circle colours taken from the lists the entry
     * builders fill.
     */
    private fun populateMonthlyChart(romData: RomData) {
        val dateTextView =
            findViewById<ConsensusTextView>(R.id.chartMonthlyDateTextView)
        dateTextView.text = romData.monthName
        val flexionValues =
            romData.rOMGraphsMonthly?.firstOrNull()?.flexionGraphValues
        val extensionValues =
            romData.rOMGraphsMonthly?.firstOrNull()?.extensionGraphValues
        val dataSets: MutableList<ILineDataSet> = java.util.ArrayList()
        // A skip count of 10 draws only every eleventh x label (indices 0, 11, 22, ...), so a
        // month of points stays readable.
        findViewById<LineChart>(R.id.chartMonthly)
            .xAxis.setLabelsToSkip(10)
        if (flexionValues != null) {
            val average =
                romData.rOMGraphsMonthly?.firstOrNull()?.preOpAverageExtension
            val flexionEntries: List<Entry> =
                createMonthlyFlexionEntries(flexionValues, romData.surgeryDate!!, average)
            val flexionLineDataSet = LineDataSet(
                flexionEntries,
                getString(R.string.flexion)
            )
            // Called after createMonthlyFlexionEntries, so monthlyFlexionColors already holds one
            // colour per point.
            styleDataSet(flexionLineDataSet, findViewById<LineChart>(R.id.chartMonthly), 2, 1)
            dataSets.add(flexionLineDataSet)
        }
        if (extensionValues != null) {
            val average =
                romData.rOMGraphsMonthly?.firstOrNull()?.preOpAverageFlexion

            val extensionEntries: List<Entry> =
                createMonthlyExtensionEntries(
                    extensionValues,
                    romData.surgeryDate!!,
                    average
                )
            val extensionLineDataSet = LineDataSet(
                extensionEntries,
                getString(R.string.flexion)
            )
            // Called after createMonthlyExtensionEntries has filled monthlyExtensionColors.
            styleDataSet(extensionLineDataSet, findViewById<LineChart>(R.id.chartMonthly), 2, 2)
            dataSets.add(extensionLineDataSet)
        }
        if (!dataSets.isEmpty()) {
            // The labels come only from flexion keys, so extension points share them by index.
            val data = LineData(monthlyLabels, dataSets)
            findViewById<LineChart>(R.id.chartMonthly).data = data
        }
        styleChart(
            findViewById<LineChart>(R.id.chartMonthly),
            flexionValues?.isNotEmpty() == true
        )
        val l = findViewById<LineChart>(R.id.chartMonthly).legend
        l.isEnabled = false

        findViewById<LineChart>(R.id.chartMonthly)
            .axisLeft.setValueFormatter(MonthlyYAxisFormatter)

        findViewById<LineChart>(R.id.chartMonthly)
            .axisLeft.granularity = 1f
        findViewById<LineChart>(R.id.chartMonthly)
            .xAxis.setValueFormatter(MonthlyXAxisFormatter)
        findViewById<LineChart>(R.id.chartMonthly).invalidate()
    }

    /**
     * Sets the value text size on whichever data sets lineData holds, if it is set.
     */
    private fun styleChart(barChart: LineChart?, flag: Boolean) {
        if (barChart != null) {
            barChart.axisRight.isEnabled = false
            barChart.setDrawGridBackground(false)
            barChart.setDescription("")
            barChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            barChart.axisLeft.textColor = Color.WHITE
            barChart.xAxis.textColor = Color.WHITE
            barChart.legend.textColor = Color.WHITE
            // Animates the y values rising into place over 800 ms.
            barChart.animateY(800)
            barChart.axisLeft.setShowOnlyMinMax(false)
            barChart.isHovered = false
            barChart.xAxis.axisLineColor = Color.WHITE
            barChart.axisLeft.axisLineColor = Color.WHITE
            barChart.xAxis.setDrawAxisLine(true)
            barChart.axisLeft.setDrawAxisLine(true)
            // Grid lines are white at alpha 255 * 0.373 = 95.1, which is truncated to 95.
            barChart.axisLeft.gridColor =
                ColorUtils.setAlphaComponent(Color.WHITE, (255 * 0.373).toInt())
            barChart.xAxis.setDrawGridLines(false)
            barChart.axisLeft.setDrawGridLines(true)
            // A chart with flexion points gets 5 extra top offset; otherwise it gets 20.
            barChart.setExtraTopOffset(if (flag) 5.0f else 20.0f)
            barChart.setExtraBottomOffset(10f)
            barChart.xAxis.yOffset = 10f
            barChart.axisLeft.xOffset = 15f
            // This affects only data sets already attached, so it must run after chart.data is
            // assigned. When there is no data it does nothing.
            barChart.lineData?.dataSets?.forEach { it.valueTextSize = 11.0f }
            barChart.axisLeft.spaceTop = 12f
            barChart.setExtraRightOffset(25f)
            barChart.setPadding(5, 5, 5, 5)
        }
    }

    /**
     * type picks the chart style (callers pass 1 for weekly and 2 for monthly, and any other value
     * skips both), and labelType picks the series colours (1 is blue, anything else red). For type
     * 2, circleColors is set from the matching monthly colour list. If the set's lowest y is 0 or
     * below, the chart's left-axis minimum is forced to -30.
     */
    private fun styleDataSet(
        lineDataSet: LineDataSet,
        lineChart: LineChart?,
        type: Int,
        labelType: Int
    ) {
        lineDataSet.setFillDrawable(
            if (labelType == 1) ContextCompat.getDrawable(this, R.drawable.blue_gradient) else ContextCompat.getDrawable(
                this,
                R.drawable.red_gradient
            )
        )
        lineDataSet.setColor(Color.WHITE)
        lineDataSet.setDrawCubic(true)
        lineDataSet.setDrawCircleHole(true)
        lineDataSet.setDrawFilled(true)
        lineDataSet.setCircleColor(Color.WHITE)
        if (labelType == 1) {
            lineDataSet.setCircleColorHole(
                ContextCompat.getColor(
                    this,
                    R.color.holo_legend_color
                )
            )
        } else {
            lineDataSet.setCircleColorHole(
                ContextCompat.getColor(
                    this,
                    R.color.holo_legend_color_red
                )
            )
        }
        lineDataSet.lineWidth = 0.5f
        when (type) {
            1 -> {
                lineDataSet.setDrawValues(true)
                lineDataSet.setCircleSize(4f)
            }
            2 -> {
                lineDataSet.setDrawValues(false)
                lineDataSet.setCircleSize(1f)
                if (labelType == 1) {
                    // The entry builder must already have added one colour per point.
                    lineDataSet.circleColors = monthlyFlexionColors
                } else {
                    lineDataSet.circleColors = monthlyExtensionColors
                }
            }
            else -> {
            }
        }
        // A zero or negative reading lowers the axis floor to -30 degrees; for example, yMin 0
        // puts 0 thirty degrees above the bottom edge. Nothing here raises the floor again.
        if (lineDataSet.yMin <= 0 && lineChart != null) {
            if (lineChart.axisLeft != null) {
                lineChart.axisLeft.setAxisMinValue(-30.0f)
            }
        }
        // This later call overrides the earlier setDrawCubic(true), so the lines are drawn
        // straight.
        lineDataSet.setDrawCubic(false)
        lineDataSet.disableDashedHighlightLine()
        // Value labels are printed as whole degrees with a degree sign.
        lineDataSet.valueFormatter = DegreeValueFormatter()
        lineDataSet.valueTextColor = Color.WHITE
        lineDataSet.isHighlightEnabled = false
    }

    inner class DegreeValueFormatter : ValueFormatter {
        /**
         * "###" keeps no fraction digits, so 42.6 prints as 43 before the degree sign is appended.
         */
        private val decimalFormat: DecimalFormat = DecimalFormat("###")
        override fun getFormattedValue(
            value: Float,
            entry: Entry?,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
            return decimalFormat.format(value.toDouble()) + '\u00B0'
        }
    }

    /**
     * Like the weekly flexion builder, this indexes entries by position and appends keys to
     * monthlyLabels. It also records one circle colour per index from compareDates against
     * surgeryDate: 0 gives white, 1 or 2 gives magenta, and any other result gives white and a
     * parse-failure log. It adds no x marker.
     */
    private fun createMonthlyFlexionEntries(
        flexionValues: Map<String, Int>,
        surgeryDate: String,
        average: Int?
    ): List<Entry> {
        val flexionEntries: MutableList<Entry> =
            java.util.ArrayList()
        if (average != null && average != 0) {
            addBlueLimitLine(
                findViewById<LineChart>(R.id.chartMonthly),
                average
            )
        }
        var i = 0
        for ((key, value) in flexionValues) {
            logger.debug("#INDEX#", i.toString())
            val entry = Entry(value.toFloat(), i)
            flexionEntries.add(entry)
            monthlyLabels.add(key)
            when (ProgressComparator.compareDates(key, surgeryDate)) {
                0 -> monthlyFlexionColors.add(i, Color.WHITE)
                1, 2 -> monthlyFlexionColors.add(i, Color.MAGENTA)
                else -> {
                    monthlyFlexionColors.add(i, Color.WHITE)
                    logger.debug(
                        "###",
                        "Date parse exception"
                    )
                }
            }

            i++
        }
        return flexionEntries
    }

    /**
     * Draws a horizontal line across the chart at value degrees on the left axis. Nothing is drawn
     * when the value or the chart is null.
     */
    private fun addBlueLimitLine(barChart: LineChart?, value: Int?) {
        if (value != null) {
            if (barChart != null) {
                val line = LimitLine(value.toFloat())
                line.lineColor = ContextCompat.getColor(this, R.color.graph_blue_color)
                line.lineWidth = 1.0f
                line.textColor = Color.MAGENTA
                line.textSize = 12.0f
                barChart.axisLeft.addLimitLine(line)
            }
        }
    }

    /**
     * Circle colour per index: 0 gives white, 1 gives green, 2 gives green plus a vertical marker
     * at that index, and any other result gives white and a log. A horizontal line is added
     * through addRedLimitLine when average is non-null and non-zero.
     */
    private fun createMonthlyExtensionEntries(
        extensionValues: Map<String, Int>,
        surgeryDate: String,
        average: Int?
    ): List<Entry> {
        val extensionEntries: MutableList<Entry> =
            java.util.ArrayList()
        if (average != null && average != 0) {
            addRedLimitLine(
                findViewById<LineChart>(R.id.chartMonthly),
                average
            )
        }
        var i = 0
        for ((key, value) in extensionValues) {
            val entry = Entry(value.toFloat(), i)
            extensionEntries.add(entry)
            when (ProgressComparator.compareDates(key, surgeryDate)) {
                0 -> monthlyExtensionColors.add(i, Color.WHITE)
                1 -> monthlyExtensionColors.add(i, Color.GREEN)
                2 -> {
                    addXLimitLine(
                        i.toDouble(),
                        findViewById<LineChart>(R.id.chartMonthly)
                    )
                    monthlyExtensionColors.add(i, Color.GREEN)
                }
                else -> {
                    monthlyExtensionColors.add(i, Color.WHITE)
                    logger.debug(
                        "###",
                        "Date parse exception"
                    )
                }
            }

            i++
        }
        return extensionEntries
    }

    /**
     * Horizontal left-axis line in magenta with yellow text; nothing is drawn for a null value or
     * chart.
     */
    private fun addRedLimitLine(barChart: LineChart?, value: Int?) {
        if (value != null) {
            if (barChart != null) {
                val line = LimitLine(value.toFloat())
                line.lineColor = Color.MAGENTA
                line.lineWidth = 1.0f
                line.textColor = Color.YELLOW
                line.textSize = 12.0f
                barChart.axisLeft.addLimitLine(line)
            }
        }
    }

    /**
     * Vertical marker on the x axis at an entry index; for example, 3.0 marks the fourth point.
     */
    private fun addXLimitLine(value: Double, barChart: LineChart?) {
        if (barChart != null) {
            val line = LimitLine(value.toFloat())
            line.lineColor = Color.WHITE
            line.lineWidth = 1.0f
            line.textColor = Color.MAGENTA
            line.textSize = 12.0f
            barChart.xAxis.addLimitLine(line)
        }
    }

    override fun setName(authExpireMessage: String) {
        // Presenter callback: hides progress and shows the given message in an error dialog.
        hideProgress()
        showErrorDialog(this@ROMActivity, authExpireMessage)
    }

    /**
     * Returns the activity itself, while globalContext returns the application context.
     */
    override fun getAppContext(): Context
        = this
    val globalContext: Context
        get() = applicationContext

    override fun onDestroy() {
        // Stops the presenter before the base class teardown runs.
        presenter.stop()
        super.onDestroy()
    }

    companion object
}
