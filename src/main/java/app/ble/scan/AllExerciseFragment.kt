/*
 * Shows two bar charts of exercise repetitions, one weekly and one monthly, from a RomData result
 * that the presenter delivers through the RomGraphContract view callbacks. On creation the
 * fragment reads an int index from its arguments and, if one was passed, hands it to the
 * presenter. The presenter answers through showRomData, showError or setName. showRomData builds
 * the weekly graph and then the monthly graph: it sums each date's values over all graph items
 * into one bar per date, colors each bar by comparing its date with the surgery date, and styles
 * the chart with an optional pre-op limit line. Both graphs fill the shared colorList in bar
 * order, so it is cleared before each graph is built.
 */
package app.ble.scan

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat.getColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.lanlero.features.healthprovider.graphs.exercisegraph.ExerciseGraphActivity
import com.lanlero.hp.R
import com.lanlero.models.romgraph.RepetitionGraphItem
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
import com.github.mikephil.charting.formatter.XAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_all_exercise.*

class AllExerciseFragment : BaseFragment(), RomGraphContract.RomGraphView {

  companion object {

    /**
     * Stores the index under key "data", which loadArguments reads back; -1 there means nothing is
     * loaded.
     */
    fun newInstance(data: Int): AllExerciseFragment {
      val bundle = Bundle()
      bundle.putInt("data", data)
      val fragment = AllExerciseFragment()
      fragment.arguments = bundle
      return fragment
    }
  }

  // -1 means no index was passed; any other value is handed to the presenter.
  private var selectedIndex: Int = -1
  private val monthLabels: MutableList<String> = ArrayList()
  private val weekLabels: MutableList<String> = ArrayList()
  private val colorList: MutableList<Int> = ArrayList()
  // The pattern has no fraction digits or grouping, so a value of 12.6 is drawn as "13".
  private val numberFormat = DecimalFormat("#####")
  // Built with this fragment as its view, so results come back through the overridden callbacks
  // below.
  private val currentPresenter: RomGraphContract.CalibrationProgressView = RomDataPresenter(this)
  // requireActivity throws when the fragment is not attached, so every dialog, color and context
  // lookup below needs an attached fragment.
  private val hostActivity get() = requireActivity()

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_all_exercise, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Loading starts in onCreate, before onCreateView inflates the chart layout.
    loadArguments()
  }

  private fun loadArguments() {
    val value = arguments?.getInt("data", -1)
    // Without an arguments bundle, value is null and the !! throws; a bundle without the key
    // yields the default -1.
    selectedIndex = value!!
    if (-1 != selectedIndex) {
      showProgress(false)
      currentPresenter.showFailure(selectedIndex)
    }
  }

  override fun onDestroy() {
    // Stops the presenter that the field initializer created, before the fragment's own teardown.
    currentPresenter.stop()
    super.onDestroy()
  }

  override fun showError(errorMessage: String) {
    hideProgress()
    showMessageDialog(hostActivity, errorMessage, true)
  }

  override fun setName(authExpireMessage: String) {
    hideProgress()
    // Unlike showError, this message goes to an error dialog.
    showErrorDialog(hostActivity, authExpireMessage)
  }

  override fun getAppContext(): Context {
    return hostActivity
  }

  override fun getBaseContext(): Context {
    return hostActivity.applicationContext
  }

  override fun showRomData(data: RomData?) {
    // A null result and a result whose weekly and monthly lists are both empty end the same way:
    // the progress indicator is hidden and the no-result dialog appears.
    data?.let { romData ->
      if (romData.hasGraphData()) {
        // addBarColor appends one color per bar, so the list is emptied before each graph. The
        // weekly data set keeps a copy, so the clear before the monthly graph leaves the weekly
        // colors as they are.
        colorList.clear()
        bindWeeklyGraph(data)
        colorList.clear()
        bindMonthlyGraph(data)
        // Redraws both charts after styleChart has set their data.
        barChartViewWeekly.invalidate()
        barChartViewMonthly.invalidate()
        hideProgress()
      } else {
        hideProgress()
        showNoResultDialog()
      }
    } ?: run {
      hideProgress()
      showNoResultDialog()
    }
  }

  private fun showNoResultDialog() {
    // The dialog cannot be cancelled, so only OK closes it. OK also finishes the host activity,
    // and the cast throws ClassCastException for any host other than ExerciseGraphActivity.
    MaterialDialog(hostActivity)
        .title(R.string.app_generic_name)
        .message(text = getString(R.string.no_result_found))
        .cancelable(false)
        .positiveButton(R.string.ok, "Ok") {
          it.dismiss()
          (hostActivity as ExerciseGraphActivity).finish()
        }
        .show()
  }

  private fun RomData.hasGraphData(): Boolean {
    // True when either list has items, so one graph can be drawn while the other is skipped by its
    // takeIf.
    return !repetitionGraphs.isNullOrEmpty() || !repetitionGraphsMonthly.isNullOrEmpty()
  }

  private fun bindMonthlyGraph(romData: RomData) {
    monthlyAverageTextView.text =
        getString(R.string.label_post_op_average, romData.monthlyAverage)
    barChartMonthlyDateTextView.text = romData.monthName
    romData.repetitionGraphsMonthly?.takeIf { it.isNotEmpty() }?.let {
      // surgeryDate and preOpAverageRepetition are asserted with !!, so a non-empty list with
      // either field null throws.
      val buildEntries = buildMonthlyEntries(it, romData.surgeryDate!!)
      val buildDataSet = buildMonthlyDataSet(buildEntries, romData.preOpAverageRepetition)
      styleChart(buildDataSet, 2, romData.preOpAverageRepetition!!)
    }
  }

  private fun buildMonthlyEntries(
      repetitionGraphsMonthly: List<RepetitionGraphItem?>,
      surgeyDate: String
  ): MutableList<BarEntry> {
    val entries: MutableList<BarEntry> = ArrayList()
    var localLabel = ""
    // The keys of the first item's map set which bars exist and their order, and each bar sums
    // that key's value over all items. For example, items {a:2, b:3} and {a:4, b:1} give bar a=6
    // at x 0 and bar b=4 at x 1. A null item, or one missing a key, makes the !! below throw.
    val values = repetitionGraphsMonthly[0]?.repetionGraphValues?.entries
    var count1 = 0
    values!!.forEach { entry ->
      val entryItems: MutableList<Float> = ArrayList()
      repetitionGraphsMonthly.forEachIndexed { index, item ->
        localLabel = entry.key
        entryItems.add(index, item?.repetionGraphValues?.get(localLabel)?.toFloat()!!)
      }
      // The color is appended at the same x as the entry, which keeps colorList index-aligned with
      // the bars.
      addBarColor(entry.key, surgeyDate, count1, barChartMonthly)
      // The second argument is the bar's x index, which also indexes the label list passed to
      // BarData.
      entries.add(BarEntry(entryItems.sum(), count1))
      monthLabels.add(localLabel)
      count1++
    }

    return entries
  }

  private fun buildMonthlyDataSet(
      entries: MutableList<BarEntry>,
      preOpAverageRepetition: Int?
  ): BarData {
    val dataSet = BarDataSet(entries, getString(R.string.steps))
    dataSet.run {
      colors = colorList
      setDrawValues(false)
      isHighlightEnabled = false
      setBarSpacePercent(40f)
      // When the lowest bar is zero or below, the left axis is anchored at zero.
      if (yMin <= 0)
          barChartMonthly.axisLeft.setStartAtZero(true)
    }
    val barData = BarData(monthLabels, dataSet).also {
      // The formatter prints each value through numberFormat and, each time it runs, sets white
      // 10-point value text on the BarData. Monthly bar values are switched off both here and in
      // the data set setup.
      dataSet.setValueFormatter(object : ValueFormatter {
        override fun getFormattedValue(
            value: Float,
            entry: Entry?,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
          val numberFormat = numberFormat.format(value.toDouble())
          dataSet.setDrawValues(false)
          it.setValueTextColor(getColor(hostActivity, R.color.colorWhite))
          it.setValueTextSize(10f)
          return numberFormat
        }
      })
    }
    return barData
  }

  private fun bindWeeklyGraph(romData: RomData) {
    weeklyAverageTextView.text =
        getString(R.string.label_weekly_post_op_average, romData.weeklyAverage)
    barChartWeeklyDateTextView.text = romData.weekName
    romData.repetitionGraphs?.takeIf { it.isNotEmpty() }?.let {
      val buildEntries = buildWeeklyEntries(it, romData.surgeryDate!!)
      val buildWeeklyData = buildWeeklyDataSet(buildEntries, romData.preOpAverageRepetition)
      styleChart(buildWeeklyData, 1, romData.preOpAverageRepetition!!)
    }
  }

  private fun buildWeeklyEntries(
      repetitionGraphs: List<RepetitionGraphItem?>,
      surgeyDate: String
  ): MutableList<BarEntry> {
    val entries: MutableList<BarEntry> = ArrayList()
    var localLabel = ""
    val values = repetitionGraphs[0]?.repetionGraphValues?.entries
    var count1 = 0
    values!!.forEach { entry ->
      val entryItems: MutableList<Float> = ArrayList()
      repetitionGraphs.forEachIndexed { index, item ->
        localLabel = entry.key
        entryItems.add(index, item?.repetionGraphValues?.get(localLabel)?.toFloat()!!)
      }
      addBarColor(entry.key, surgeyDate, count1, barChartWeekly)
      entries.add(BarEntry(entryItems.sum(), count1))
      weekLabels.add(localLabel)
      count1++
    }

    return entries
  }

  private fun buildWeeklyDataSet(
      entries: MutableList<BarEntry>,
      preOpAverageRepetition: Int?
  ): BarData {
    val dataSet = BarDataSet(entries, getString(R.string.steps))
    dataSet.run {
      // A copy: colorList is cleared and refilled for the monthly graph.
      colors = ArrayList(colorList)
      setDrawValues(true)
      isHighlightEnabled = false
      setBarSpacePercent(30f)
      if (dataSet.yMin <= 0)
          barChartWeekly.axisLeft.setStartAtZero(true)
      // Raises the axis maximum to the pre-op average when every bar is lower, so the limit line
      // from styleChart stays in view. For example, yMax 40 and a pre-op value of 55 give an axis
      // maximum of 55.
      if (dataSet.yMax < preOpAverageRepetition!!)
          barChartWeekly.axisLeft.axisMaxValue = preOpAverageRepetition.toFloat()
    }
    val barData = BarData(weekLabels, dataSet).also {
      dataSet.setValueFormatter(object : ValueFormatter {
        override fun getFormattedValue(
            value: Float,
            entry: Entry?,
            dataSetIndex: Int,
            viewPortHandler: ViewPortHandler?
        ): String {
          val numberFormat = numberFormat.format(value.toDouble())
          dataSet.setDrawValues(true)
          it.setValueTextColor(getColor(hostActivity, R.color.colorWhite))
          it.setValueTextSize(10f)
          return numberFormat
        }
      })
    }
    return barData
  }

  private fun styleChart(data: BarData?, chartType: Int, preOpAverageRepetition: Int) {
    // chartType 1 selects the weekly chart; any other value selects the monthly chart.
    val chartView = if (1 == chartType) barChartWeekly else barChartMonthly
    // A pre-op average of zero draws no limit line.
    if (preOpAverageRepetition != 0) addPreOpLimitLine(chartView, preOpAverageRepetition)
    if (2 == chartType)
        // The monthly chart skips 10 labels after each one it draws; the weekly chart labels every
        // bar.
        chartView.xAxis.setLabelsToSkip(10)
    else chartView.xAxis.setLabelsToSkip(0)
    chartView.axisRight.isEnabled = false
    chartView.setDrawGridBackground(false)
    chartView.setDescription("")
    chartView.xAxis.position = XAxis.XAxisPosition.BOTTOM
    chartView.axisLeft.textColor = Color.WHITE
    chartView.xAxis.textColor = Color.WHITE
    chartView.legend.textColor = Color.WHITE
    chartView.axisLeft.setShowOnlyMinMax(false)
    chartView.axisLeft.axisLineColor = Color.WHITE
    chartView.xAxis.setDrawAxisLine(true)
    chartView.setDrawValueAboveBar(false)
    chartView.xAxis.setDrawGridLines(false)
    chartView.setExtraRightOffset(25f)
    chartView.setExtraBottomOffset(10.0f)
    chartView.setPadding(5, 5, 5, 5)
    chartView.isHovered = false
    chartView.setData(data)
    chartView.animateY(800)
    chartView.extraTopOffset = 5.0F
    // An empty label list gets a larger top margin (20) than the 5 set just above.
    if ((if (1 == chartType) weekLabels else monthLabels).isNotEmpty()) {
      chartView.extraTopOffset = 5F
    } else {
      chartView.extraTopOffset = 20F
    }
    chartView.xAxis.yOffset = 12F
    chartView.axisLeft.xOffset = 15F
    chartView.extraRightOffset = 20F
    chartView.axisLeft.granularity = 1F
    chartView.axisLeft.spaceTop = 12F
    chartView.axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
    chartView.axisRight.isEnabled = false
    chartView.legend.isEnabled = false
    chartView.xAxis.valueFormatter = XLabelFormatter
  }

  /**
   * Appends one color for the bar at x: results 2 and 3 of comparing its date with the surgery date
   * take the primary palette and any other result the secondary one. Result 2 also draws a vertical
   * line at x.
   */
  private fun addBarColor(date: String, surgeyDate: String, x: Int, barChart: BarChart?) {
    when (DateFormatter.INSTANCE.compareDates(date, surgeyDate)) {
      2 -> {
        // Passes the bar's x index, so the vertical marker line falls on that bar.
        addAverageLine(x.toDouble(), barChart)
        colorList.add(getPrimaryGraphColor(0))
      }
      3 -> colorList.add(getPrimaryGraphColor(0))
      else -> colorList.add(getSecondaryGraphColor(0))
    }
  }

  private fun addAverageLine(average: Double, barChart: BarChart?) {
    barChart?.let {
      // The line is added to the x axis, so it stands at the x position it is given, not at a y
      // value.
      val limitLine = LimitLine(average.toFloat())
      limitLine.lineColor = Color.WHITE
      limitLine.lineWidth = 1F
      limitLine.textColor = Color.MAGENTA
      limitLine.textSize = 12F
      barChart.xAxis.addLimitLine(limitLine)
    }
  }

  private fun addPreOpLimitLine(barChart: BarChart?, preOpAverageRepetition: Int?) {
    if (preOpAverageRepetition != null)
        barChart?.let {
          // A horizontal yellow line on the left axis at the pre-op average repetition count.
          val limitLine = LimitLine(preOpAverageRepetition.toFloat())
          limitLine.lineColor = Color.YELLOW
          limitLine.lineWidth = 1F
          limitLine.textColor = Color.YELLOW
          limitLine.textSize = 12F
          barChart.axisLeft.addLimitLine(limitLine)
        }
  }

  // Shows the second dot-separated part of an x label
  private object XLabelFormatter : XAxisValueFormatter {
    override fun getXValue(original: String?, index: Int, viewPortHandler: ViewPortHandler?): String {
      // A label such as "12.05" is shown as "05". A null label, or one without a dot, makes
      // arr!![1] throw.
      val arr = original?.split("\\.".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
      return arr!![1]
    }
  }

  private fun getPrimaryGraphColor(index: Int): Int {
    // Only index 0 is passed in this fragment, so bars get color_primary from this palette and
    // color_primary_dark from the secondary palette.
    return when (index) {
      0 -> getColor(hostActivity, R.color.color_primary)
      1 -> getColor(hostActivity, R.color.hl_color)
      2 -> getColor(hostActivity, R.color.slr_color)
      3 -> getColor(hostActivity, R.color.ktc_light_color)
      else -> getColor(hostActivity, R.color.color_primary_dark)
    }
  }

  private fun getSecondaryGraphColor(index: Int): Int {
    return when (index) {
      0 -> getColor(hostActivity, R.color.color_primary_dark)
      1 -> getColor(hostActivity, R.color.light_yellow)
      2 -> getColor(hostActivity, R.color.slr_color)
      3 -> getColor(hostActivity, R.color.ktc_color)
      else -> getColor(hostActivity, R.color.color_primary)
    }
  }
}
