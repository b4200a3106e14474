package app.ble.scan

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import app.ble.scan.RomGraphContract.RomGraphView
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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlinx.android.synthetic.main.fragment_exercise_common.*
import java.text.DecimalFormat

/**
 * Graph fragment which holds the stacked graphs screen . This screen uses
 * MPAndroidcharts library.
 */
class RepetitionChartFragment : BaseFragment(), RomGraphView {

    /**
     * Both fields stay -1 unless set from the arguments, and loading starts only when both differ
     * from -1.
     */
    private var exerciseType = -1
    private var dataIndex = -1

    /**
     * The chart labels are swapped against the names: monthLabels holds the weekly chart's x
     * labels and weekLabels the monthly chart's. Entries and labels are appended together, so
     * label i belongs to entry index i.
     */
    private val weekLabels = ArrayList<String>()
    private val monthLabels = ArrayList<String>()
    private val monthlyColors = ArrayList<Int>()
    private val weeklyColorsList = ArrayList<IntArray>()

    /**
     * No fraction digits, so each value is drawn as a whole number: 12.6 becomes "13", and the -1
     * filler becomes "-1".
     */
    private val formatter = DecimalFormat("#####")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_common, container, false)
    }

    private fun readArguments() {
        // Fragment must be built through newInstance. With no arguments bundle the !! throws.
        exerciseType = arguments?.getInt("exercise_type", -1)!!
        dataIndex = arguments?.getInt("data", -1)!!

        if (dataIndex != -1 && exerciseType != -1) {
            showProgress(false)
            // presenter is declared below, but property initializers run in the constructor, so it
            // already exists when onCreate calls this.
            presenter.showProgress(dataIndex, exerciseType)
        }
    }

    private val presenter = RomDataPresenter(this)

    override fun onDestroy() {
        // The presenter is stopped before the fragment is torn down.
        presenter.stop()
        super.onDestroy()
    }

    override fun showError(errorMessage: String) {
        hideProgress()
        showMessageDialog(requireActivity(), errorMessage, true)
    }

    override fun setName(authExpireMessage: String) {
        hideProgress()
        showErrorDialog(requireActivity(), authExpireMessage)
    }

    override fun getBaseContext(): Context {
        return requireActivity().applicationContext
    }

    override fun getAppContext(): Context {
        return requireActivity()
    }

    /**
     * A null result still redraws both charts and hides the progress indicator.
     */
    override fun showRomData(data: RomData?) {
        data?.let {
            bindWeekly(it)
            bindMonthly(it)
        }

        barChartViewWeekly.invalidate()
        barChartViewMonthly.invalidate()

        hideProgress()
    }

    private fun bindWeekly(data: RomData) {
        weeklyAverageTextView.text = getString(R.string.label_weekly_post_op_average, data.weeklyAverage)

        barChartWeeklyDateTextView.text = data.weekName

        val weeklyData = data.repetitionGraphs?.firstOrNull()
        // The weekly chart is built only when both the ok and good maps are present.
        if (weeklyData?.repetionGraphValuesOk != null && weeklyData.repetionGraphValuesGood != null) {
            val weeklyGraphData = buildWeeklyEntries(
                    weeklyData.repetionGraphValuesOk!!, weeklyData.repetionGraphValuesGood!!,
                    data.surgeryDate)
            val weeklyDataSet = buildWeeklyDataSet(weeklyGraphData, data.preOpAverageRepetition)
            // preOpAverageRepetition must be non-null here, or the !! throws.
            styleChart(weeklyDataSet, 1, data.preOpAverageRepetition!!)
        }
    }

    /**
     * Returns data bound to bar entries
     */
    private fun buildWeeklyEntries(okData: LinkedHashMap<String, Int>,
                                   goodData: LinkedHashMap<String, Int>, selectedDate: String): List<BarEntry> {
        val graphEntries = ArrayList<BarEntry>()
        var index = 0
        // Bars follow okData's insertion order. Every key must also be in goodData, or
        // goodData[key]!! throws. A zero counts as not positive: ok 0 with good 5 gives [-1, 5].
        for ((key, value) in okData) {

            // Stacked ok and good values; -1 stands in for a part without a positive value
            val floatList = if (value > 0 && goodData[key]!! > 0) {
                // both ok and good are positive
                floatArrayOf(value.toFloat(), goodData[key]!!.toFloat())
            } else if (value < 0 && goodData[key]!! < 0) {
                // both ok and good are negative
                floatArrayOf(-1f, -1f)
            } else if (value > 0) {
                // only ok is positive
                floatArrayOf(value.toFloat(), -1f)
            } else if (goodData[key]!! > 0) {
                // only good is positive
                floatArrayOf(-1f, goodData[key]!!.toFloat())
            } else {
                // neither ok nor good is positive
                floatArrayOf(-1f, -1f)
            }

            monthLabels.add(key)
            graphEntries.add(BarEntry(floatList, index))

            // Pick the bar colors from how the entry's date compares to the surgery date
            when (DateFormatter.INSTANCE.compareDates(key, selectedDate)) {
                // Result 1 gets pre op colors, 2 also marks the surgery line, and anything else
                // gets post op colors.
                1 -> {
                    // pre op colors
                    val ok = ContextCompat.getColor(requireActivity(), R.color.pre_op_ok_bar)
                    val good = ContextCompat.getColor(requireActivity(), R.color.pre_op_good_bar)
                    val colors = intArrayOf(ok, good)
                    // Inserting at index only matches appending while the list size equals index.
                    weeklyColorsList.add(index, colors)
                }
                2 -> {
                    // draw the surgery line at this entry
                    addSurgeryLine(index.toDouble(), barChartWeekly)
                    // pre op colors
                    val ok = ContextCompat.getColor(requireActivity(), R.color.pre_op_ok_bar)
                    val good = ContextCompat.getColor(requireActivity(), R.color.pre_op_good_bar)
                    val colors = intArrayOf(ok, good)
                    weeklyColorsList.add(index, colors)
                }
                else -> {
                    // post op colors
                    val ok = ContextCompat.getColor(requireActivity(), R.color.post_op_ok_bar)
                    val good = ContextCompat.getColor(requireActivity(), R.color.post_op_good_bar)
                    val colors = intArrayOf(ok, good)
                    weeklyColorsList.add(index, colors)
                }
            }
            index++
        }

        return graphEntries
    }

    /**
     * Binds data to chart. Sets data as label and value formatter
     */
    private fun buildWeeklyDataSet(graphEntries: List<BarEntry>, preOpAverage: Int?): BarData {
        val dataSet = BarDataSet(graphEntries, getString(R.string.steps))

        // Each entry's color pair is applied to its own stack, in entry order.
        dataSet.colors = weeklyColorsList.flatMap { it.toList() }
        dataSet.setDrawValues(true)
        dataSet.isHighlightEnabled = false
        dataSet.setBarSpacePercent(30f)

        // If the smallest value is not positive, the y axis starts at zero
        if (dataSet.yMin <= 0) {
            barChartWeekly.axisLeft.setStartAtZero(true)
        }

        // If all the values in the graph are above the pre op average,
        // the y axis minimum becomes the pre op average - 5
        if (dataSet.yMin > preOpAverage!!) {
            // Example: pre op average 40 with smallest value 45 puts the axis minimum at 35.
            barChartWeekly.axisLeft.axisMinValue = (preOpAverage - 5).toFloat()
        }

        // If all the values in the graph are below the pre op average,
        // the y axis maximum becomes the pre op average + 5
        if (dataSet.yMax < preOpAverage) {
            barChartWeekly.axisLeft.axisMaxValue = (preOpAverage + 5).toFloat()
        }

        // The label list is passed by reference, so labels added later also show on this chart.
        val data = BarData(monthLabels, dataSet as IBarDataSet)

        // Update the formatter
        dataSet.valueFormatter = object : ValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?,
                                           dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                // Text color and size are set here, while values are being drawn, and every
                // formatted value sets them again.
                val format = formatter.format(value.toDouble())
                dataSet.setDrawValues(true)
                data.setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                data.setValueTextSize(10f)
                return format
            }
        }

        return data
    }

    private fun bindMonthly(data: RomData) {
        monthlyAverageTextView.text = getString(R.string.label_post_op_average, data.monthlyAverage)

        barChartMonthlyDateTextView.text = data.monthName

        val monthly = data.repetitionGraphsMonthly?.firstOrNull()
        if (monthly?.repetionGraphValues != null) {
            // The monthly chart also needs surgeryDate to be non-null, or the !! throws.
            val monthlyGraphData = buildMonthlyEntries(monthly.repetionGraphValues!!, data.surgeryDate!!)
            val monthlyData = buildMonthlyDataSet(monthlyGraphData, data.preOpAverageRepetition)
            styleChart(monthlyData, 2, data.preOpAverageRepetition!!)
        }
    }

    private fun buildMonthlyEntries(months: LinkedHashMap<String, Int>, selectedDate: String): List<BarEntry> {
        val graphEntries = ArrayList<BarEntry>()
        var index = 0
        // One bar for each entry of the map
        for ((key, value) in months) {
            graphEntries.add(BarEntry(value.toFloat(), index))
            weekLabels.add(key)

            // Pick the bar color from how the entry's date compares to the surgery date
            when (DateFormatter.INSTANCE.compareDates(key, selectedDate)) {
                // Results 2 and 3 both get the highlight color. Only 2 draws the surgery line.
                2 -> {
                    // draw the surgery line at this entry
                    addSurgeryLine(index.toDouble(), barChartMonthly)
                    monthlyColors.add(index, getHighlightColor(exerciseType))
                }
                3 -> {
                    monthlyColors.add(index, getHighlightColor(exerciseType))
                }
                else -> {
                    monthlyColors.add(index, getDefaultColor(exerciseType))
                }
            }
            index++
        }

        return graphEntries
    }

    /**
     * Binds data to chart. Sets data as label and value formatter
     */
    private fun buildMonthlyDataSet(graphEntries: List<BarEntry>, preOpAverage: Int?): BarData {
        val dataSet = BarDataSet(graphEntries, getString(R.string.steps))

        // Colors are indexed like the entries, so bar i takes monthlyColors[i].
        dataSet.colors = monthlyColors
        // Monthly bars show no value text.
        dataSet.setDrawValues(false)
        dataSet.isHighlightEnabled = false
        dataSet.setBarSpacePercent(40f)

        // If the smallest value is not positive, the y axis starts at zero
        if (dataSet.yMin <= 0) {
            barChartMonthly.axisLeft.setStartAtZero(true)
        }

        // If all the values in the graph are above the pre op average,
        // the y axis minimum becomes the pre op average - 5
        if (dataSet.yMin > preOpAverage!!) {
            // Example: pre op average 40 with smallest value 45 puts the axis minimum at 35.
            barChartMonthly.axisLeft.axisMinValue = (preOpAverage - 5).toFloat()
        }

        // If all the values in the graph are below the pre op average,
        // the y axis maximum becomes the pre op average + 5
        if (dataSet.yMax < preOpAverage) {
            barChartMonthly.axisLeft.axisMaxValue = (preOpAverage + 5).toFloat()
        }

        val data = BarData(weekLabels, dataSet as IBarDataSet)

        // Update the formatter
        dataSet.valueFormatter = object : ValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry?,
                                           dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                val format = formatter.format(value.toDouble())
                dataSet.setDrawValues(true)
                data.setValueTextColor(ContextCompat.getColor(requireActivity(), R.color.colorWhite))
                data.setValueTextSize(10f)
                return format
            }
        }
        return data
    }

    /**
     * Combiner method which adds few features and adjusts the size and styling properties
     */
    private fun styleChart(data: BarData, chartType: Int, preOpAverage: Int) {
        // Lets update the chart with some basic styling
        val chart: BarChart = if (1 == chartType)
            // chartType 1 selects the weekly chart. Any other value selects the monthly one.
            barChartWeekly
        else
            barChartMonthly

        // Draw the pre op average line unless it is zero
        if (preOpAverage != 0) {
            // A zero average draws no pre op line.
            addPreOpLine(chart, preOpAverage)
        }

        // The monthly chart skips 10 x axis labels between the shown ones
        if (2 == chartType) {
            chart.xAxis.setLabelsToSkip(10)
        } else {
            chart.xAxis.setLabelsToSkip(0)
            // Extreme case: If the max is less than pre op average, we need to set the max to be
            // above the pre op average explicitly.
            if (data.yMax < preOpAverage.toFloat())
                // Keeps the same +5 maximum as buildWeeklyDataSet. With average 40 and max 30,
                // the axis top is 45.
                chart.axisLeft.axisMaxValue = (preOpAverage + 5).toFloat()
        }

        chart.axisRight.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setDescription("")
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.axisLeft.textColor = Color.WHITE
        chart.xAxis.textColor = Color.WHITE
        chart.legend.textColor = Color.WHITE
        chart.axisLeft.setShowOnlyMinMax(false)
        chart.axisLeft.setAxisLineColor(Color.WHITE)
        chart.xAxis.setDrawAxisLine(true)
        chart.setDrawValueAboveBar(true)
        chart.xAxis.setDrawGridLines(false)
        chart.setExtraRightOffset(25f)
        chart.setExtraBottomOffset(10f)
        chart.setPadding(5, 5, 5, 5)
        chart.setHovered(false)
        // Data is set after the axis limits so they apply from the first draw.
        chart.setData(data)
        // Bars grow upward over 1500 ms.
        chart.animateY(1500)

        // A larger top offset is used when there are no labels
        chart.setExtraTopOffset(5f)
        val labels = if (1 == chartType) monthLabels else weekLabels
        if (labels.isNotEmpty()) {
            chart.setExtraTopOffset(5f)
        } else {
            chart.setExtraTopOffset(20f)
        }

        chart.xAxis.setYOffset(12f)
        chart.axisLeft.setXOffset(15f)
        chart.setExtraRightOffset(20f)
        chart.axisLeft.setGranularity(1f)
        chart.axisLeft.spaceTop = 12f
        chart.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        chart.axisRight.isEnabled = false
        chart.legend.isEnabled = false
        // x labels show only the second dot-separated part of each key.
        chart.xAxis.setValueFormatter(LastSegmentFormatter)
    }

    /**
     * Create a new surgery line at the mentioned position
     */
    private fun addSurgeryLine(xPosition: Double, chart: BarChart?) {
        if (null != chart) {
            // The line sits at the entry's index on the x axis, so it marks that bar vertically.
            val line = LimitLine(xPosition.toFloat())
            line.lineColor = Color.WHITE
            line.lineWidth = 1.0f
            line.textColor = Color.MAGENTA
            line.textSize = 12f

            chart.xAxis.addLimitLine(line)
        }
    }

    /**
     * Create a new pre op line at the mentioned position
     */
    private fun addPreOpLine(chart: BarChart?, preOpPosition: Int?) {
        if (null != preOpPosition && chart != null) {
            // Horizontal line at the average's value on the left axis.
            val line = LimitLine(preOpPosition.toFloat())
            line.lineColor = Color.YELLOW
            line.lineWidth = 1.0f
            line.textColor = Color.YELLOW
            line.textSize = 12f

            chart.axisLeft.addLimitLine(line)
        }
    }

    /**
     * Returns color based on the exercise type. The top layer that appears
     * due to color selection
     *
     * @param exReises exercise type
     * @return color int
     */
    @ColorInt
    private fun getHighlightColor(exReises: Int): Int {
        // Exercise types 1 to 4 have their own colors. Any other value falls back to
        // color_primary_dark.
        return when (exReises) {
            1 -> ContextCompat.getColor(requireActivity(), R.color.color_primary)
            2 -> ContextCompat.getColor(requireActivity(), R.color.hl_color)
            3 -> ContextCompat.getColor(requireActivity(), R.color.low_battery_color)
            4 -> ContextCompat.getColor(requireActivity(), R.color.ktc_light_color)
            else -> ContextCompat.getColor(requireActivity(), R.color.color_primary_dark)
        }
    }

    /**
     * Returns color based on the exercise type.The existing color for the graph
     *
     * @param exReises exercise type
     * @return color int
     */
    @ColorInt
    private fun getDefaultColor(exReises: Int): Int {
        // Type 1 and the fallback use the two primary colors reversed compared with
        // getHighlightColor.
        return when (exReises) {
            1 -> ContextCompat.getColor(requireActivity(), R.color.color_primary_dark)
            2 -> ContextCompat.getColor(requireActivity(), R.color.light_yellow)
            3 -> ContextCompat.getColor(requireActivity(), R.color.slr_color)
            4 -> ContextCompat.getColor(requireActivity(), R.color.ktc_color)
            else -> ContextCompat.getColor(requireActivity(), R.color.color_primary)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Static factory method for holding this fragment
         */
        fun newInstance(exerciseType: Int, data: Int): RepetitionChartFragment {
            val bundle = Bundle()
            // Keys must match those read in readArguments.
            bundle.putInt("exercise_type", exerciseType)
            bundle.putInt("data", data)
            val fragment = RepetitionChartFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
