/*
 * Opens the ROM, steps and exercise graph screens with a patientId extra, waits for each chart's
 * data from the stub server, and checks x labels, values, limit lines, colours and drawn text
 * against the seed. Dates are built relative to today as MM.dd.yyyy keys by days and window, so
 * the checks follow the seed's day offsets. values reads one data set in x order, limits lists an
 * axis's limit-line values, and Drawn draws a chart onto a bitmap while recording its text and bar
 * tops. The empty-patient test clears patient 103's samples on the shared store and restores them
 * in finally; the last test replaces the session token to get the server's expiry message.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.healthprovider.graphs.exercisegraph.ExerciseGraphActivity;
import com.lanlero.features.healthprovider.graphs.romgraph.ROMActivity;
import com.lanlero.features.healthprovider.graphs.steps.StepsGraphActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.ble.scan.TabPagerAdapter;
import stubserver.Store;

/**
 * The progress graphs of patient detail page 1, opened with the intent its cards build, drawn from
 * the seeded samples of stubs/data/seed.json (ROM tests, daily steps, daily repetitions).
 */
@RunWith(RobolectricTestRunner.class)
public class GraphsChartsTest {

    @Before
    public void signIn() {
        // Every test starts signed in with the seeded provider account.
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
    }

    private static <T extends Activity> T open(Class<T> screen, int patientId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("patientId", patientId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The generic return lets callers assign to LineChart or BarChart without a cast; the wait
     * covers the load from the stub server.
     */
    private static <C extends BarLineChartBase<?>> C chart(View root, int id) {
        C chart = root.findViewById(id);
        TestBackend.await(() -> chart.getData() != null);
        return chart;
    }

    /** The graph keys (MM.dd.yyyy) of the given days ago. */
    private static List<String> days(int... daysAgo) {
        List<String> keys = new ArrayList<>();
        for (int d : daysAgo) {
            // days(0, 1) gives today then yesterday, in argument order.
            keys.add(LocalDate.now().minusDays(d).format(DateTimeFormatter.ofPattern("MM.dd.yyyy")));
        }
        return keys;
    }

    /** The n days ending today, oldest first. */
    private static List<String> window(int n) {
        // window(3) becomes days(2, 1, 0): oldest first, ending today.
        int[] daysAgo = new int[n];
        for (int i = 0; i < n; i++) {
            daysAgo[i] = n - 1 - i;
        }
        return days(daysAgo);
    }

    /** Values of one data set in x order; each entry sits at its own index. */
    private static float[] values(ChartData<? extends IDataSet<? extends Entry>> data, int set) {
        IDataSet<? extends Entry> dataSet = data.getDataSetByIndex(set);
        float[] values = new float[dataSet.getEntryCount()];
        for (int i = 0; i < values.length; i++) {
            // Fails if any entry sits off its index, so index i always matches the i-th x label.
            assertEquals(i, dataSet.getEntryForIndex(i).getXIndex());
            values[i] = dataSet.getEntryForIndex(i).getVal();
        }
        return values;
    }

    /**
     * Limit values only, in the order the axis holds them.
     */
    private static List<Float> limits(AxisBase axis) {
        List<Float> limits = new ArrayList<>();
        for (LimitLine line : axis.getLimitLines()) {
            limits.add(line.getLimit());
        }
        return limits;
    }

    /** A canvas the chart is drawn on that keeps the texts drawn and the top of each bar. */
    private static final class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Float> tops = new ArrayList<>();

        Drawn(View chart) {
            // Bitmap sized to the laid-out chart; drawing happens here, so both lists are full
            // once the constructor returns.
            super(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
            chart.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Nothing is painted; only the string is kept, in draw order.
            texts.add(text);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Bars are drawn as rectangles, so their tops land here, as does any other rectangle
            // the chart draws.
            tops.add(top);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a colour resource to its ARGB value for comparison with chart colours.
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void romScreenDrawsDailyFlexionAndExtensionWithPreOpLines() {
        // Patient 101: surgery 24 days ago; pre-op tests 30, 28, 26 days ago average 104° / 6°.
        ROMActivity rom = open(ROMActivity.class, 101);
        View root = rom.getWindow().getDecorView();
        LineChart weekly = chart(root, R.id.chartWeekly);
        LineChart monthly = chart(root, R.id.chartMonthly);

        // Only days with ROM tests become labels: 5, 3 and 1 days ago and today.
        assertEquals(days(5, 3, 1, 0), weekly.getData().getXVals());
        // The first three flexion values; today's is left unchecked.
        assertArrayEquals(new float[]{92, 99, 96}, Arrays.copyOf(values(weekly.getData(), 0), 3), 0f);
        assertArrayEquals(new float[]{5, 5, 3}, Arrays.copyOf(values(weekly.getData(), 1), 3), 0f);
        // Limit lines at the pre-op averages, extension 6 then flexion 104.
        assertEquals(Arrays.asList(6f, 104f), limits(weekly.getAxisLeft()));
        // The x formatter shows characters 3 to 5 of the key, which in MM.dd.yyyy is the day of
        // the month.
        assertEquals(days(5).get(0).substring(3, 5),
                weekly.getXAxis().getValueFormatter().getXValue(days(5).get(0), 0, null));
        // Values are labelled with a degree sign.
        assertEquals("92\u00B0", weekly.getData().getDataSetByIndex(0).getValueFormatter()
                .getFormattedValue(92f, null, 0, null));
        DateTimeFormatter span = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.ENGLISH);
        // The weekly caption runs from six days ago to today, seven days in all.
        assertEquals(LocalDate.now().minusDays(6).format(span) + " - " + LocalDate.now().format(span),
                text(root, R.id.chartWeeklyDateTextView));

        // The 30-day chart: tests from 28 days ago on; the pre-op ones coloured apart.
        assertEquals(days(28, 26, 23, 21, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1, 0), monthly.getData().getXVals());
        // Points 0 and 1 are the pre-op tests, 108/7 and 103/4; the post-op 50/19 and 54/16
        // follow.
        assertArrayEquals(new float[]{108, 103, 50, 54}, Arrays.copyOf(values(monthly.getData(), 0), 4), 0f);
        assertArrayEquals(new float[]{7, 4, 19, 16}, Arrays.copyOf(values(monthly.getData(), 1), 4), 0f);
        assertEquals(Arrays.asList(6f, 104f), limits(monthly.getAxisLeft()));
        List<Integer> flexionColors = ((LineDataSet) monthly.getData().getDataSetByIndex(0)).getCircleColors();
        List<Integer> extensionColors = ((LineDataSet) monthly.getData().getDataSetByIndex(1)).getCircleColors();
        // Pre-op circles are magenta for flexion and green for extension; the first post-op point
        // is white.
        assertEquals(Arrays.asList(Color.MAGENTA, Color.MAGENTA, Color.WHITE), flexionColors.subList(0, 3));
        assertEquals(Arrays.asList(Color.GREEN, Color.GREEN, Color.WHITE), extensionColors.subList(0, 3));
        // Ten labels are skipped between each pair shown.
        assertEquals(10, monthly.getXAxis().getLabelsToSkip());
    }

    @Test
    public void stepsScreenDrawsDailyStepsWithAveragesAndSurgeryMarker() {
        // Patient 101: surgery 24 days ago; pre-op days average 5153 steps.
        StepsGraphActivity steps = open(StepsGraphActivity.class, 101);
        View root = steps.getWindow().getDecorView();
        BarChart weekly = chart(root, R.id.barChartWeekly);
        BarChart monthly = chart(root, R.id.barChartMonthly);

        // Every day of the week gets a label, not only days with samples.
        assertEquals(window(7), weekly.getData().getXVals());
        assertArrayEquals(new float[]{4007, 4101, 4207, 4100, 4327, 4203, 4236}, values(weekly.getData(), 0), 0f);
        // One value-axis line at the pre-op average, and no x-axis surgery marker, as surgery lies
        // outside this week.
        assertEquals(Arrays.asList(5153f), limits(weekly.getAxisLeft()));
        assertTrue(limits(weekly.getXAxis()).isEmpty());
        // 4007 + 4101 + 4207 + 4100 + 4327 + 4203 + 4236 = 29181, and 29181 / 7 = 4168.7, shown as
        // 4169.
        assertEquals("Weekly post-op average: 4169", text(root, R.id.weeklyAverageTextView));
        // The axis starts below the lowest day, so its bar still shows.
        assertTrue(Collections.max(new Drawn(weekly).tops) < weekly.getViewPortHandler().getContentRect().bottom);
        IDataSet<BarEntry> weeklySet = weekly.getData().getDataSetByIndex(0);
        for (int i = 0; i < 7; i++) {
            // Every weekly day is post-op and takes the post-op colour.
            assertEquals("post-op bar " + i, color(R.color.low_battery_color), weeklySet.getColor(i));
        }
        // Bar labels are plain integers.
        assertEquals("4101", weeklySet.getValueFormatter()
                .getFormattedValue(4101f, weeklySet.getEntryForIndex(1), 0, weekly.getViewPortHandler()));

        assertEquals(window(30), monthly.getData().getXVals());
        float[] month = values(monthly.getData(), 0);
        // Index i is 29 − i days ago, so surgery 24 days ago is index 5: the x-axis marker sits
        // there, and the colour switches from pre-op red at index 4 to post-op at index 5.
        assertArrayEquals(new float[]{4676, 4721, 5758, 5740, 4872, 459, 803}, Arrays.copyOf(month, 7), 0f);
        assertEquals(4236f, month[29], 0f);
        assertEquals(Arrays.asList(5f), limits(monthly.getXAxis()));
        IDataSet<BarEntry> monthlySet = monthly.getData().getDataSetByIndex(0);
        assertEquals(color(R.color.holo_legend_color_red), monthlySet.getColor(4));
        assertEquals(color(R.color.low_battery_color), monthlySet.getColor(5));
        assertEquals("Post-op average: 3089", text(root, R.id.monthlyAverageTextView));
    }

    @Test
    public void exerciseScreenShowsTabsWithTotalsAndStackedOkGoodBars() {
        // Patient 102: surgery 10 days ago.
        ExerciseGraphActivity screen = open(ExerciseGraphActivity.class, 102);
        TabLayout tabs = screen.findViewById(R.id.exerciseTabs);
        String[] titles = {"All", "Sitting Lift", "Heel Slide", "Sit to Stand", "Knee to Chest"};
        int[] icons = {R.drawable.all, R.drawable.sitting, R.drawable.heelslide, R.drawable.sit_to_stand, R.drawable.knee};
        // One tab for all exercises plus one per exercise, each with a custom view holding title
        // and icon.
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], text(tab, R.id.tabItemTitle));
            assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.tabItemIcon)).getDrawable()).getCreatedFromResId());
        }
        View allTab = tabs.getTabAt(0).getCustomView().findViewById(R.id.parentLayout);
        // Tab 0 starts selected, so its layout has the all-exercises colour.
        assertEquals(color(R.color.all_color), ((ColorDrawable) allTab.getBackground()).getColor());
        // Selecting tab 2 moves the pager to page 2, colours that tab and clears tab 0's
        // background to 0, fully transparent.
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.exerciseGraphsViewPager)).getCurrentItem());
        assertEquals(color(R.color.hl_color),
                ((ColorDrawable) tabs.getTabAt(2).getCustomView().findViewById(R.id.parentLayout).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) allTab.getBackground()).getColor());

        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) screen.findViewById(R.id.exerciseGraphsViewPager)).getAdapter();
        // Waits for the last page's view before pages 0, 3 and 4 are read with requireView.
        TestBackend.await(() -> pages.getItem(4).getView() != null);
        // "All": each day's bar is the good and ok repetitions of the four exercises together.
        View all = pages.getItem(0).requireView();
        BarChart allWeekly = chart(all, R.id.barChartWeekly);
        assertEquals(window(7), allWeekly.getData().getXVals());
        assertArrayEquals(new float[]{15, 22, 13, 24, 17, 24, 22}, values(allWeekly.getData(), 0), 0f);
        // The weekly bars all fall after surgery 10 days ago, so they use the post-op palette.
        assertEquals("post-op palette", color(R.color.color_primary), allWeekly.getData().getDataSetByIndex(0).getColor(0));
        assertEquals("post-op palette", color(R.color.color_primary), allWeekly.getData().getDataSetByIndex(0).getColor(1));
        assertEquals(window(30), chart(all, R.id.barChartMonthly).getData().getXVals());
        IDataSet<?> allMonthly = chart(all, R.id.barChartMonthly).getData().getDataSetByIndex(0);
        // In the 30-day chart, index 1 (28 days ago) is before surgery and index 29 (today) after.
        assertEquals("pre-op palette", color(R.color.color_primary_dark), allMonthly.getColor(1));
        assertEquals("post-op palette", color(R.color.color_primary), allMonthly.getColor(29));

        // Sit to Stand (exercise 3): weekly stacks are {ok, good}, -1 standing in for a day without good ones.
        View sitToStand = pages.getItem(3).requireView();
        BarChart weekly = chart(sitToStand, R.id.barChartWeekly);
        assertEquals(window(7), weekly.getData().getXVals());
        // Day 0 has 2 ok and no good; day 1 has 4 ok and 1 good.
        float[][] stacks = {{2, -1}, {4, 1}, {2, -1}, {4, 2}, {2, -1}, {3, 3}, {2, 1}};
        for (int i = 0; i < 7; i++) {
            assertArrayEquals(stacks[i], weekly.getData().getDataSetByIndex(0).getEntryForIndex(i).getVals(), 0f);
        }
        // Each part is labelled with its own count; a -1 part, below the axis, with none.
        assertEquals(Arrays.asList("2", "4", "1", "2", "4", "2", "2", "3", "3", "2", "1"),
                new Drawn(weekly).texts.subList(0, 11));
        BarChart monthly = chart(sitToStand, R.id.barChartMonthly);
        assertEquals(window(30), monthly.getData().getXVals());
        // The last ten days of the month, indices 20 to 29.
        assertArrayEquals(new float[]{3, 3, 3, 2, 5, 2, 6, 2, 6, 3},
                Arrays.copyOfRange(values(monthly.getData(), 0), 20, 30), 0f);
        // Surgery 10 days ago is index 19 of 30, where the x-axis marker sits.
        assertEquals(Arrays.asList(19f), limits(monthly.getXAxis()));
        // Knee to Chest (exercise 4) asks for its own series.
        BarChart knee = chart(pages.getItem(4).requireView(), R.id.barChartWeekly);
        // Its first stack is 4 and 1, not sit to stand's 2 and -1.
        assertArrayEquals(new float[]{4, 1}, knee.getData().getDataSetByIndex(0).getEntryForIndex(0).getVals(), 0f);
    }

    @Test
    public void patientWithoutSamplesGetsEmptyChartsWithoutPreOpLines() {
        // The store is shared across tests, so the patient's samples are copied under its lock
        // before being cleared.
        Store store = TestBackend.start().state();
        Store.Patient patient = store.patient(103);
        List<Store.Rom> rom;
        Map<LocalDate, Integer> stepsSeed;
        synchronized (store) {
            rom = new ArrayList<>(patient.rom);
            stepsSeed = new TreeMap<>(patient.steps);
            patient.rom.clear();
            patient.steps.clear();
        }
        // finally puts the samples back even when an assertion fails, so later tests see the seed.
        try {
            View romRoot = open(ROMActivity.class, 103).getWindow().getDecorView();
            for (int id : new int[]{R.id.chartWeekly, R.id.chartMonthly}) {
                LineChart chart = chart(romRoot, id);
                assertTrue(chart.getData().getXVals().isEmpty());
                assertEquals(0, chart.getData().getEntryCount());
                assertTrue(limits(chart.getAxisLeft()).isEmpty());
                // An empty chart still gets an extra top offset of 20.
                assertEquals(20f, chart.getExtraTopOffset(), 0f);
            }

            View stepsRoot = open(StepsGraphActivity.class, 103).getWindow().getDecorView();
            BarChart weekly = chart(stepsRoot, R.id.barChartWeekly);
            // Seven zero bars: days without samples still get entries.
            assertArrayEquals(new float[7], values(weekly.getData(), 0), 0f);
            assertTrue(limits(weekly.getAxisLeft()).isEmpty());
            // With no samples, the value axis starts at 0.
            assertEquals(0f, weekly.getAxisLeft().getAxisMinValue(), 0f);
            assertEquals("Weekly post-op average: 0", text(stepsRoot, R.id.weeklyAverageTextView));
        } finally {
            synchronized (store) {
                patient.rom.addAll(rom);
                patient.steps.putAll(stepsSeed);
            }
        }
    }

    @Test
    public void expiredSessionShowsTheServersMessage() {
        // Replacing the stored token makes the stub server answer the chart request with its
        // expiry message.
        ConsensusApplication.getInstance().getUserSecurePreferences().setAuthentication("expired-token");
        open(ROMActivity.class, 101);
        assertEquals("Your session has expired. Please log in again.", LoginActivityTest.awaitDialogMessage());
    }
}
