/*
 * Shows a patient's step counts as two bar charts, one weekly and one monthly, each with its
 * average text and period name. onCreate sets up the toolbar, reads the patient id from the intent
 * and asks the presenter for data. The RomData that arrives in showRomData is bound weekly first,
 * then monthly. Each bind turns an ordered date-to-steps map into bar entries, x labels and
 * colours, builds BarData with left-axis bounds placed around the pre-op average, and hands it to
 * configureChart for styling. Both charts share one colour list, so the order of the two binds
 * decides which colours each chart gets.
 */
package com.lanlero.features.healthprovider.graphs.steps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.ble.scan.BaseActivity
import app.ble.scan.RomGraphContract
import app.ble.scan.RomDataPresenter as PresenterImpl
import app.ble.scan.DateFormatter.INSTANCE as ProgressComparator
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.hp.R
import com.lanlero.models.romgraph.RomData
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlinx.android.synthetic.main.activity_steps.*
import java.text.DecimalFormat

/**
 * Acts as the view for the presenter created in the field below, which is given this activity;
 * data, error and session results arrive through the overridden view methods.
 */
class StepsGraphActivity : BaseActivity(), RomGraphContract.RomGraphView {

    /**
     * Holds the monthly chart's x labels, one per bar in map order; configureChart also checks
     * whether this list is empty to choose the top offset.
     */
    private val monthlyLabels = mutableListOf<String>()
    private val weeklyLabels = mutableListOf<String>()
    /**
     * Both entry builders insert each bar's colour at that bar's index. Weekly is bound first, so
     * its colours are appended; the monthly inserts then push them back behind the monthly ones.
     * Example: 3 weekly and 2 monthly bars leave [m0, m1, w0, w1, w2].
     */
    private val barColors = mutableListOf<Int>()
    /**
     * Uses no fraction digits, so a value of 1234.6 is shown as 1235.
     */
    private val stepsFormat = DecimalFormat("#####")
    private val presenter: RomGraphContract.CalibrationProgressView = PresenterImpl(this)
    /**
     * The value -1 marks that no id was passed in the intent.
     */
    private var patientId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_steps)
        initToolbar()
        loadStepsData()
    }

    private fun initToolbar() {
        screenTitle.text = getString(R.string.steps)
        ivUserProfile.visibility = View.INVISIBLE
        ivBackButton.visibility = View.VISIBLE
        ivBackButton.setOnClickListener {
            finish()
        }
    }

    private fun loadStepsData() {
        // Without a patientId extra, nothing is requested and no progress is shown, so the screen
        // stays empty.
        patientId = intent.getIntExtra("patientId", -1)
        if (-1 != patientId) {
            showProgress(false)
            presenter.showSuccess(patientId)
        }
    }

    override fun showError(errorMessage: String) {
        hideProgress()
        showMessageDialog(this, errorMessage, true)
    }

    /**
     * Shows the message passed here in an error dialog, not the message dialog used by showError.
     */
    override fun setName(authExpireMessage: String) {
        hideProgress()
        showErrorDialog(this, authExpireMessage)
    }

    override fun getAppContext(): Context {
        return this
    }

    fun provideApplicationContext(): Context {
        return applicationContext
    }

    /**
     * A null RomData means there is nothing to show. Weekly must be bound before monthly because
     * of how barColors is shared.
     */
    override fun showRomData(romData: RomData?) {
        if (romData != null) {
            // weekly data
            bindWeeklyData(romData)
            // monthly data
            bindMonthlyData(romData)

        } else {
            hideProgress()
            showNoResultDialog()
        }
        hideProgress()
    }

    private fun showNoResultDialog() {
        // The dialog can't be cancelled, so the only way out is Ok, which dismisses it and
        // finishes the activity.
        MaterialDialog(this)
                .title(R.string.app_generic_name)
                .message(text = getString(R.string.no_result_found))
                .cancelable(false)
                .positiveButton(R.string.ok, text = "Ok",
                        click = { dialog ->
                            dialog.dismiss()
                            finish()
                        }).show()

    }

    private fun bindMonthlyData(romData: RomData) {
        monthlyAverageTextView.text = getString(R.string.label_post_op_average, romData.monthlyAverage)
        barChartMonthlyDateTextView.text = romData.monthName
        // When the monthly map is missing, only the texts are set. Once the map is present,
        // surgeryDate and preOpAverageSteps must be non-null.
        if (null != romData.stepsGraphsMonthly) {
            val monthlyEntries = buildMonthlyEntries(romData.stepsGraphsMonthly!!, romData.surgeryDate!!)
            val monthlyBarData = buildMonthlyBarData(monthlyEntries, romData.preOpAverageSteps)
            configureChart(monthlyBarData, 2, romData.preOpAverageSteps!!)
        }
    }

    /**
     * Walks the map in insertion order, so bar x indexes 0, 1, 2 and so on follow the order the
     * keys were added. Comparing each key with surgeryDate picks the colour. A result of 2 also
     * draws a vertical line at that bar. Results 2 and 3 both use low_battery_color, and any other
     * result uses holo_legend_color_red.
     */
    private fun buildMonthlyEntries(stepsDataInt: LinkedHashMap<String, Int>, surgeryDate: String): List<BarEntry> {
        var pointValue = 0
        val monthlyEntries = mutableListOf<BarEntry>()
        for (entrySet in stepsDataInt.entries) {
            monthlyEntries.add(BarEntry(entrySet.value.toFloat(), pointValue))
            monthlyLabels.add(entrySet.key)

            when (ProgressComparator.compareDates(entrySet.key, surgeryDate)) {
                2 -> {
                    addXLimitLine(pointValue.toDouble(), barChartMonthly)
                    // Inserts at the bar's index instead of appending; see barColors.
                    barColors.add(pointValue, ContextCompat.getColor(this, R.color.low_battery_color))
                }
                3 -> barColors.add(pointValue, ContextCompat.getColor(this, R.color.low_battery_color))
                else -> barColors.add(pointValue, ContextCompat.getColor(this, R.color.holo_legend_color_red))
            }

            pointValue++
        }
        return monthlyEntries
    }

    private fun buildMonthlyBarData(entries: List<BarEntry>, preOpAverageSteps: Int?): BarData {
        val dataSet = BarDataSet(entries, getString(R.string.steps))
        dataSet.colors = barColors
        dataSet.setDrawValues(false)

        dataSet.isHighlightEnabled = false
        dataSet.setBarSpacePercent(40f)
        // Bars at or below zero force the left axis to start at zero.
        if (dataSet.yMin <= 0) {
            barChartMonthly.axisLeft.setStartAtZero(true)
        }

        // Widens the left axis so the pre-op line drawn later stays inside it. Example: with a
        // pre-op average of 1000 and a smallest bar of 1200, the minimum becomes 950; if the
        // largest bar were 800, the maximum would become 1050.
        if (dataSet.yMin > preOpAverageSteps!!) {
            barChartMonthly.axisLeft.axisMinValue = (preOpAverageSteps - 50).toFloat()
        }

        if (dataSet.yMax < preOpAverageSteps) {
            barChartMonthly.axisLeft.axisMaxValue = (preOpAverageSteps + 50).toFloat()
        }

        val data = BarData(monthlyLabels, dataSet)
        // Besides formatting the number, each call turns value drawing on and sets white 10-point
        // value text on the whole BarData.
        dataSet.valueFormatter = object : ValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                val formattedValue = stepsFormat.format(value.toDouble())
                dataSet.setDrawValues(true)
                data.setValueTextColor(ContextCompat.getColor(this@StepsGraphActivity, R.color.colorWhite))
                data.setValueTextSize(10f)
                return formattedValue
            }
        }

        return data
    }

    private fun bindWeeklyData(romData: RomData) {
        weeklyAverageTextView.text = getString(R.string.label_weekly_post_op_average, romData.weeklyAverage)
        barChartWeeklyDateTextView.text = romData.weekName
        // Follows the same steps as bindMonthlyData, but for the weekly map and chart, passing
        // from = 1.
        if (null != romData.stepsGraphs) {
            val weeklyEntries = buildWeeklyEntries(romData.stepsGraphs!!, romData.surgeryDate!!)
            val weeklyBarData = buildWeeklyBarData(weeklyEntries, romData.preOpAverageSteps)
            configureChart(weeklyBarData, 1, romData.preOpAverageSteps!!)
        }
    }

    /**
     * Uses the same walk and colour rule as buildMonthlyEntries. While barColors is still empty,
     * its inserts at 0, 1, 2 act as appends.
     */
    private fun buildWeeklyEntries(stepsDataInt: LinkedHashMap<String, Int>, surgeryDate: String): List<BarEntry> {
        var pointValue = 0
        val weeklyEntries = mutableListOf<BarEntry>()
        for (entrySet in stepsDataInt.entries) {
            weeklyEntries.add(BarEntry(entrySet.value.toFloat(), pointValue))
            weeklyLabels.add(entrySet.key)

            when (ProgressComparator.compareDates(entrySet.key, surgeryDate)) {
                2 -> {
                    addXLimitLine(pointValue.toDouble(), barChartWeekly)
                    barColors.add(pointValue, ContextCompat.getColor(this, R.color.low_battery_color))
                }
                3 -> barColors.add(pointValue, ContextCompat.getColor(this, R.color.low_battery_color))
                else -> barColors.add(pointValue, ContextCompat.getColor(this, R.color.holo_legend_color_red))
            }

            pointValue++
        }
        return weeklyEntries
    }

    private fun buildWeeklyBarData(entries: List<BarEntry>, preOpAverageSteps: Int?): BarData {
        val dataSet = BarDataSet(entries, getString(R.string.steps))
        // A copy: the monthly builder later inserts its colours at the front of barColors.
        dataSet.colors = ArrayList(barColors)
        // Unlike the monthly set, value drawing is on from the start. Bars are also drawn wider,
        // with 30% spacing against 40% for monthly.
        dataSet.setDrawValues(true)

        dataSet.isHighlightEnabled = false
        dataSet.setBarSpacePercent(30f)

        if (dataSet.yMin <= 0) {
            barChartWeekly.axisLeft.setStartAtZero(true)
        }

        if (dataSet.yMin > preOpAverageSteps!!) {
            barChartWeekly.axisLeft.axisMinValue = (preOpAverageSteps - 50).toFloat()
        }

        if (dataSet.yMax < preOpAverageSteps) {
            barChartWeekly.axisLeft.axisMaxValue = (preOpAverageSteps + 50).toFloat()
        }

        val data = BarData(weeklyLabels, dataSet)
        dataSet.valueFormatter = object : ValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                val formattedValue = stepsFormat.format(value.toDouble())
                dataSet.setDrawValues(true)
                data.setValueTextColor(ContextCompat.getColor(this@StepsGraphActivity, R.color.colorWhite))
                data.setValueTextSize(10f)
                return formattedValue
            }
        }

        return data
    }

    /**
     * The from argument selects the chart: 1 means weekly and any other value means monthly. The
     * monthly path passes 2, which also skips ten x labels between each shown one.
     */
    private fun configureChart(data: BarData, from: Int, preOpAverageSteps: Int) {
        val chart: BarChart
        if (1 == from) {
            chart = barChartWeekly
        } else {
            chart = barChartMonthly
        }
        // A pre-op average of zero draws no horizontal line.
        if (0 != preOpAverageSteps) {
            addPreOpLine(chart, preOpAverageSteps)
        }
        if (2 == from) {
            chart.xAxis.setLabelsToSkip(10)
        } else {
            chart.xAxis.setLabelsToSkip(0)
            // Keeps the same pre-op + 50 maximum as buildWeeklyBarData.
            if (data.yMax < preOpAverageSteps.toFloat())
                chart.axisLeft.axisMaxValue = (preOpAverageSteps + 50).toFloat()
        }
        chart.axisRight.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setDescription("")
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.axisLeft.textColor = Color.WHITE
        chart.xAxis.textColor = Color.WHITE
        chart.legend.textColor = Color.WHITE
        chart.axisLeft.setShowOnlyMinMax(false)
        chart.axisLeft.axisLineColor = Color.WHITE
        chart.xAxis.setDrawAxisLine(true)
        chart.setDrawValueAboveBar(true)
        chart.xAxis.setDrawGridLines(false)
        chart.setExtraRightOffset(25f)
        chart.setExtraBottomOffset(10f)
        chart.setPadding(5, 5, 5, 5)
        chart.isHovered = false
        chart.data = data
        chart.animateY(800)
        chart.setExtraTopOffset(5f)

        // When this chart has no labels, a larger top offset of 20 is used instead of 5.
        if ((if (1 == from) weeklyLabels else monthlyLabels).isNotEmpty()) {
            chart.setExtraTopOffset(5f)
        } else {
            chart.setExtraTopOffset(20f)
        }

        chart.xAxis.yOffset = 12f
        chart.axisLeft.xOffset = 15f

        chart.setExtraRightOffset(20f)
        chart.axisLeft.granularity = 1f
        chart.axisLeft.spaceTop = 12f
        chart.axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        chart.axisRight.isEnabled = false // no right axis
        chart.legend.isEnabled = false // hide legend

        // Shows each label as the part of the map key after its first dot.
        chart.xAxis.valueFormatter = XAxisSuffixFormatter
    }

    /**
     * Adds a vertical white line on the x axis at the given bar index. If the chart is null,
     * nothing is added.
     */
    private fun addXLimitLine(xIndex: Double, chart: BarChart?) {
        if (null != chart) {
            val avgLine = LimitLine(xIndex.toFloat())
            avgLine.lineColor = Color.WHITE
            avgLine.lineWidth = 1f
            avgLine.textColor = Color.MAGENTA
            avgLine.textSize = 12f
            chart.xAxis.addLimitLine(avgLine)
        }
    }

    /**
     * Adds a yellow horizontal line on the left axis at the pre-op average. If either the average
     * or the chart is null, nothing is added.
     */
    private fun addPreOpLine(chart: BarChart?, preOpAverageSteps: Int?) {
        if (null != preOpAverageSteps) {
            if (null != chart) {
                val preOpLine = LimitLine(preOpAverageSteps.toFloat())
                preOpLine.lineColor = Color.YELLOW
                preOpLine.lineWidth = 1f
                preOpLine.textColor = Color.YELLOW
                preOpLine.textSize = 12f
                chart.axisLeft.addLimitLine(preOpLine)
            }
        }
    }

}
