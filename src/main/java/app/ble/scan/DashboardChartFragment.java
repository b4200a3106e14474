/*
 * Shows a dashboard chart built from the ProviderDashboardData and chart type stored in the
 * fragment's arguments by Companion.newInstance. When the activity is created, setupChart reads
 * both values and picks the bar chart (patient count per follow-up week) or the line chart
 * (average ROM per follow-up week), hiding the other views. Each chart goes through a build step
 * that turns the patient results into entries and week labels, then an apply step that styles the
 * chart view and sets the data. A null or empty result list builds nothing, so the chart is left
 * unstyled and empty. Views are found through findViewCached, whose id-to-view map is emptied in
 * onDestroyView.
 */
package app.ble.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlero.hp.R;
import com.lanlero.models.providerdashboard.PatientChartResult;
import com.lanlero.models.providerdashboard.ProviderDashboardData;
import com.lanlero.shared.customviews.textview.ConsensusTextView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
/**
 * Shows either the follow-up bar chart or the range-of-motion line chart, depending on the chart type argument.
 */
public final class DashboardChartFragment extends BaseFragment {

    /**
     * The only instance, since Companion's constructor is private; the static newInstance below
     * delegates to it.
     */
    public static final Companion Companion = new Companion();

    /**
     * Shared by both value formatters, so chart labels show whole numbers, e.g. 45.7 is drawn as
     * "46".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#####");
    /**
     * Set in setupChart from the "data" argument; both build methods read it and throw if it was
     * never set.
     */
    private ProviderDashboardData providerDashboardData;
    /**
     * Read from the "chartType" argument; only 1 and 2 change the views, any other value leaves
     * the layout as inflated with no data.
     */
    private int chartType;
    /**
     * Created on first use in findViewCached and keyed by view id.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard_chart, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() already holds the inflated layout and
        // findViewCached can find the chart views.
        setupChart();
    }

    private void setupChart() {
        Bundle argumentsBundle = getArguments();
        // getInt falls back to 0 when the key is missing, so the value is null only when there is
        // no arguments bundle at all, which then throws.
        Integer chartTypeArgument = argumentsBundle != null ? argumentsBundle.getInt("chartType", 0) : null;
        if (chartTypeArgument == null) {
            Intrinsics.throwNpe();
        }
        chartType = chartTypeArgument;
        // A missing "data" parcelable gives null and throws at once instead of failing later in a
        // build method.
        providerDashboardData = (argumentsBundle != null ? (ProviderDashboardData) argumentsBundle.getParcelable("data") : null);
        if (providerDashboardData == null) {
            Intrinsics.throwNpe();
        }
        // 1 shows the follow-up bar chart, 2 the range-of-motion line chart
        switch (chartType) {
            case 1:
                // Type 1: bar chart visible, line chart and angle text hidden.
                BarChart barChart = (BarChart) findViewCached(R.id.followUpBarChart);
                Intrinsics.checkExpressionValueIsNotNull(barChart, "followUpBarChart");
                barChart.setVisibility(View.VISIBLE);
                LineChart lineChart = (LineChart) findViewCached(R.id.romLineChart);
                Intrinsics.checkExpressionValueIsNotNull(lineChart, "romLineChart");
                lineChart.setVisibility(View.GONE);
                ConsensusTextView angleTextView = (ConsensusTextView) findViewCached(R.id.angleTextView);
                Intrinsics.checkExpressionValueIsNotNull(angleTextView, "angleTextView");
                angleTextView.setVisibility(View.GONE);
                showBarChart();
                break;
            case 2:
                // Type 2: line chart and angle text visible, bar chart hidden.
                BarChart followUpBarChart = (BarChart) findViewCached(R.id.followUpBarChart);
                Intrinsics.checkExpressionValueIsNotNull(followUpBarChart, "followUpBarChart");
                followUpBarChart.setVisibility(View.GONE);
                LineChart romLineChart = (LineChart) findViewCached(R.id.romLineChart);
                Intrinsics.checkExpressionValueIsNotNull(romLineChart, "romLineChart");
                romLineChart.setVisibility(View.VISIBLE);
                ConsensusTextView angleText = (ConsensusTextView) findViewCached(R.id.angleTextView);
                Intrinsics.checkExpressionValueIsNotNull(angleText, "angleTextView");
                angleText.setVisibility(View.VISIBLE);
                showLineChart();
                break;
        }
    }

    private void showLineChart() {
        // A null result means there were no patient results, so the line chart keeps no data.
        LineData data = buildLineData();
        if (data != null) applyLineChart(data);
    }

    private LineData buildLineData() {
        if (providerDashboardData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("providerDashboardData");
        }
        List<PatientChartResult> patientChartResults = providerDashboardData.getPatientChartResult();

        List<String> xAXES = new ArrayList<>();
        List<Entry> yAxis = new ArrayList<>();
        List<Float> valuesComp = new ArrayList<>();
        if (patientChartResults != null && !patientChartResults.isEmpty()) {
            int index = 0;
            // Index advances only for non-null elements, so each point lines up with its week
            // label.
            for (PatientChartResult patientChartResult : patientChartResults) {
                if (patientChartResult != null) {
                    // Each entry pairs the average ROM with an x index; e.g. results [W1 at 30.5,
                    // null, W2 at 45] give entries (30.5, 0) and (45, 1) with labels ["W1", "W2"].
                    yAxis.add(new Entry((float) patientChartResult.getAverageROM().doubleValue(), index));
                    String followUpWeek = patientChartResult.getFollowUpWeek();
                    // A result without a week label throws, so labels and entries always stay the
                    // same length.
                    if (followUpWeek == null) {
                        Intrinsics.throwNpe();
                    }
                    xAXES.add(followUpWeek);
                    valuesComp.add((float) patientChartResult.getAverageROM().doubleValue());
                    ++index;
                }
            }

            String title = getString(R.string.average_rom);
            // The title string becomes the data set's legend label.
            LineDataSet set1 = styleLineDataSet(new LineDataSet(yAxis, title));

            // The labels list supplies the x-axis text, matched to each entry by its x index.
            return new LineData(xAXES, (ILineDataSet) set1);
        }

        return null;
    }

    private LineDataSet styleLineDataSet(LineDataSet dataSet) {
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.graph_blue_color));
        dataSet.setDrawCubic(true);
        dataSet.setDrawCircleHole(true);
        dataSet.setDrawFilled(false);
        dataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.graph_blue_color));
        dataSet.setCircleColorHole(ContextCompat.getColor(getContext(), R.color.graph_blue_color));
        dataSet.setDrawValues(true);
        dataSet.setCircleSize(4f);
        // This later call is the one in effect, so the line is drawn as straight segments between
        // points.
        dataSet.setDrawCubic(false);
        dataSet.setValueTextSize(10f);
        dataSet.disableDashedHighlightLine();
        dataSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        // Point labels go through decimalFormat, so fractional ROM values appear rounded to whole
        // numbers.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                String formatted = decimalFormat.format(value);
                Intrinsics.checkExpressionValueIsNotNull(formatted, "mFormat.format(value.toDouble())");
                return formatted;
            }
        });
        // With highlighting off, tapping a point draws no highlight line.
        dataSet.setHighlightEnabled(false);
        return dataSet;
    }

    private void applyLineChart(LineData data) {
        // findViewCached returns null when the fragment has no view, and the check below then
        // throws.
        LineChart chartRom = (LineChart) findViewCached(R.id.romLineChart);
        Intrinsics.checkExpressionValueIsNotNull(chartRom, "romLineChart");
        Legend legend = chartRom.getLegend();
        Intrinsics.checkExpressionValueIsNotNull(legend, "legend");
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);
        legend.setTextSize(12f);
        // The legend text colour is set again further down to bar_axis_color, which is the value
        // that remains.
        legend.setTextColor(ContextCompat.getColor(getContext(), R.color.color_primary));
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setWordWrapEnabled(true);
        YAxis lineRightAxis = chartRom.getAxisRight();
        Intrinsics.checkExpressionValueIsNotNull(lineRightAxis, "romLineChart.axisRight");
        lineRightAxis.setEnabled(false);
        chartRom.setDrawGridBackground(false);
        chartRom.setDescription("");
        XAxis xAxis = chartRom.getXAxis();
        Intrinsics.checkExpressionValueIsNotNull(xAxis, "romLineChart.xAxis");
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Axis text, axis lines and the legend share bar_axis_color.
        chartRom.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chartRom.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chartRom.getLegend().setTextColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        // Values animate upward from the x axis over 800 ms.
        chartRom.animateY(800);
        // The y axis begins at 0 instead of at the smallest ROM value.
        chartRom.getAxisLeft().setStartAtZero(true);
        chartRom.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        chartRom.getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chartRom.getAxisLeft().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chartRom.getAxisLeft().setShowOnlyMinMax(false);
        chartRom.getAxisLeft().setDrawGridLines(true);
        chartRom.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        chartRom.getXAxis().setDrawGridLines(false);
        chartRom.getXAxis().enableGridDashedLine(11f, 3f, 1f);
        chartRom.setHovered(false);
        chartRom.setExtraTopOffset(8f);
        chartRom.setExtraRightOffset(35f);
        chartRom.getXAxis().setYOffset(8f);
        chartRom.getAxisLeft().setXOffset(12f);
        // Data is set after all styling, and invalidate redraws the chart with it.
        chartRom.setData(data);
        chartRom.invalidate();
    }

    private void showBarChart() {
        BarData data = buildBarData();
        // As with the line chart, no data means the bar chart is left as it is.
        if (data != null) applyBarChart(data);
    }

    private void applyBarChart(BarData data) {
        BarChart chart = (BarChart) findViewCached(R.id.followUpBarChart);
        Intrinsics.checkExpressionValueIsNotNull(chart, "followUpBarChart");
        Legend chartLegend = chart.getLegend();
        Intrinsics.checkExpressionValueIsNotNull(chartLegend, "chartLegend");
        chartLegend.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        chartLegend.setForm(Legend.LegendForm.CIRCLE);
        chartLegend.setXEntrySpace(7f);
        chartLegend.setYEntrySpace(0f);
        chartLegend.setYOffset(0f);
        chartLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.color_primary));
        chartLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        chartLegend.setWordWrapEnabled(true);
        chart.invalidate();
        YAxis axisRight = chart.getAxisRight();
        Intrinsics.checkExpressionValueIsNotNull(axisRight, "followUpBarChart.axisRight");
        axisRight.setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDescriptionColor(ContextCompat.getColor(getContext(), R.color.graph_blue_color));
        XAxis xAxis = chart.getXAxis();
        Intrinsics.checkExpressionValueIsNotNull(xAxis, "followUpBarChart.xAxis");
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        chart.getXAxis().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chart.getAxisLeft().setAxisLineColor(ContextCompat.getColor(getContext(), R.color.bar_axis_color));
        chart.getAxisLeft().setShowOnlyMinMax(false);
        // Overridden after setData, where values are set to draw above the bars.
        chart.setDrawValueAboveBar(false);
        // 0 is a fully transparent colour, so the layout behind the chart shows through.
        chart.setBackgroundColor(0);
        chart.getAxisLeft().setStartAtZero(true);
        chart.getAxisLeft().setDrawGridLines(true);
        chart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        chart.getXAxis().setDrawGridLines(false);
        chart.setDescription("");
        chart.getXAxis().enableGridDashedLine(11f, 3f, 1f);
        chart.setHovered(false);
        // The data set's value drawing is off by default in buildBarData.
        chart.setData(data);
        chart.setDrawValueAboveBar(true);
        chart.invalidate();
        // Bars grow from zero over 1000 ms.
        chart.animateY(1000);
        chart.setExtraTopOffset(8f);
        chart.getXAxis().setYOffset(5f);
        chart.setExtraBottomOffset(8f);
        chart.getAxisLeft().setXOffset(8f);
    }

    private BarData buildBarData() {
        if (providerDashboardData == null) {
            Intrinsics.throwUninitializedPropertyAccessException("providerDashboardData");
        }
        List<PatientChartResult> patientChartResults = providerDashboardData.getPatientChartResult();
        List<String> xAXES = new ArrayList<>();
        List<BarEntry> yAxis = new ArrayList<>();
        List<Float> valuesComp = new ArrayList<>();
        if (patientChartResults != null && !patientChartResults.isEmpty()) {
            int index = 0;
            for (PatientChartResult patientChartResult : patientChartResults) {
                if (patientChartResult != null) {
                    // Bar height is the patient count for that week; the index advances only for
                    // non-null results, as in the line chart.
                    yAxis.add(new BarEntry((float) patientChartResult.getPatientCount(), index));
                    String followUpWeek = patientChartResult.getFollowUpWeek();
                    if (followUpWeek == null) {
                        Intrinsics.throwNpe();
                    }
                    xAXES.add(followUpWeek);
                    valuesComp.add((float) patientChartResult.getAverageROM().doubleValue());
                    index++;
                }
            }

            // The title string becomes the legend label for the bars.
            String title = getString(R.string.number_of_patients_achived_rom);
            BarDataSet dataSet = new BarDataSet(yAxis, title);

            // Sets the gap between bars to half of each bar slot.
            dataSet.setBarSpacePercent(50f);
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String formatted = decimalFormat.format(value);
                    Intrinsics.checkExpressionValueIsNotNull(formatted, "mFormat.format(value.toDouble())");
                    dataSet.setDrawValues(true);
                    dataSet.setValueTextSize(11f);
                    return formatted;
                }
            });
            dataSet.setColor(getResources().getColor(R.color.graph_blue_color));
            dataSet.setDrawValues(false);
            BarData barData = new BarData(xAXES, (IBarDataSet) dataSet);
            // With a single data set there are no groups to space apart.
            barData.setGroupSpace(0f);
            return barData;
        }
        // Returned when the result list is null or empty.
        return null;
    }

    public void clearViewCache() {
        // The map is emptied but kept, so later lookups reuse it.
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Returns the cached view for an id, or looks it up in the fragment's root view and caches it;
     * returns null, caching nothing, when the fragment has no view.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // An id not found stores null, so the next call searches the view tree again.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after super.onDestroyView() makes later lookups search the view tree again
        // instead of returning views held from before.
        clearViewCache();
    }

    // Kotlin callers reach the companion's newInstance as a static member of the class.
    public static DashboardChartFragment newInstance(int chartType, ProviderDashboardData providerDashboardData) {
        return Companion.newInstance(chartType, providerDashboardData);
    }

    /**
     * Holds the factory that packs the chart type and data into the arguments bundle read by
     * setupChart.
     */
    public static final class Companion {

        private Companion() {}

        public final DashboardChartFragment newInstance(int chartType, ProviderDashboardData providerDashboardData) {
            // The data must not be null; chartType is stored unchecked, and only 1 or 2 show a
            // chart.
            Intrinsics.checkParameterIsNotNull(providerDashboardData, "providerDashboardData");
            Bundle bundle = new Bundle();
            // These keys must match the ones read in setupChart, or the fragment throws when its
            // activity is created.
            bundle.putParcelable("data", providerDashboardData);
            bundle.putInt("chartType", chartType);
            DashboardChartFragment fragment = new DashboardChartFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
