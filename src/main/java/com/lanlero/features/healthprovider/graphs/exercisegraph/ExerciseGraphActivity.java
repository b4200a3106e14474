/*
 * Shows exercise graphs for one patient in a swipeable pager with a matching tab strip: one page
 * summarising all exercises and four repetition charts, each built from an exercise number and the
 * patient id taken from the launching intent. onCreate sets the layout, then runs the toolbar,
 * pager and listener setup in that order. The pager setup puts a custom view on each tab, and the
 * listeners restyle those views on swipes and taps. A selected tab gets white text and icon on a
 * colour chosen by position, and an unselected one gets grey text on a transparent background.
 * View lookups go through a lazily built map keyed by resource id.
 */
package com.lanlero.features.healthprovider.graphs.exercisegraph;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;
import com.lanlero.shared.reusable.components.GTImageView;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import app.ble.scan.AllExerciseFragment;
import app.ble.scan.BaseActivity;
import app.ble.scan.RepetitionChartFragment;
import app.ble.scan.TabPagerAdapter;

public final class ExerciseGraphActivity extends BaseActivity {

    /**
     * Maps resource id to the View found for it; created on the first findViewCached call.
     */
    private HashMap findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_graphs);
        setupToolbar();
        setupViewPager();
        // Must run after setupViewPager, because the styling methods act only on the custom tab
        // views installed there and do nothing when given null.
        setupTabListeners();
    }

    private final void setupTabListeners() {
        ((ViewPager) findViewCached(R.id.exerciseGraphsViewPager)).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stays null when the pager position has no tab or the tab has no custom view, and
                // styleSelectedTab then skips styling.
                View tabView = null;
                TabLayout.Tab tab;
                if ((tab = ((TabLayout) findViewCached(R.id.exerciseTabs)).getTabAt(position)) != null) {
                    tabView = tab.getCustomView();
                }
                styleSelectedTab(Integer.valueOf(position), tabView);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((TabLayout) findViewCached(R.id.exerciseTabs)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tabs with a custom view are styled, so tabs without one keep their default
                // look.
                View tabView;
                if ((tabView = tab != null ? tab.getCustomView() : null) != null) {
                    styleSelectedTab(Integer.valueOf(tab.getPosition()), tabView);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the tab that lost selection, so only the current tab keeps the highlight
                // colour.
                View tabView;
                if ((tabView = tab != null ? tab.getCustomView() : null) != null) {
                    styleUnselectedTab(tabView);
                }
            }
        });
    }

    /**
     * The custom tab view must contain tabItemTitle, tabItemIcon and parentLayout views of the
     * cast types, or the casts or calls will throw.
     */
    private final void styleUnselectedTab(View tabItemView) {
        if (tabItemView != null) {
            View titleView = tabItemView.findViewById(R.id.tabItemTitle);
            ConsensusTextView tabItemTitle = (ConsensusTextView) titleView;
            View iconView = tabItemView.findViewById(R.id.tabItemIcon);
            GTImageView tabImage = (GTImageView) iconView;
            View parentLayout = tabItemView.findViewById(R.id.parentLayout);
            tabItemTitle.setTextColor(ContextCompat.getColor(this, R.color.color_black_opacity_66));
            // Colour int 0 is fully transparent ARGB, so the background is cleared and the
            // transparent filter leaves the icon's own colours showing.
            int tabTextTransparentColor = 0;
            parentLayout.setBackgroundColor(tabTextTransparentColor);
            tabImage.setColorFilter(tabTextTransparentColor);
        }
    }

    private final void styleSelectedTab(Integer position, View tabItemView) {
        if (tabItemView != null) {
            View titleView = tabItemView.findViewById(R.id.tabItemTitle);
            ConsensusTextView tabItemTitle = (ConsensusTextView) titleView;
            View iconView = tabItemView.findViewById(R.id.tabItemIcon);
            GTImageView tabImage = (GTImageView) iconView;
            View parentLayout = tabItemView.findViewById(R.id.parentLayout);
            // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white, used for both the title
            // text and the icon tint.
            tabItemTitle.setTextColor(-1);
            int tabTextColor = -1;
            tabImage.setColorFilter(tabTextColor);
            // Each tab position has its own highlight color.
            if (position == null || position.intValue() != 0) {
                if (position == null || position.intValue() != 1) {
                    if (position == null || position.intValue() != 2) {
                        if (position == null || position.intValue() != 3) {
                            if (position != null && position.intValue() == 4) {
                                parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ktc_color));
                            }
                        } else {
                            parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.slr_color));
                        }
                    } else {
                        parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.hl_color));
                    }
                } else {
                    parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.sl_color));
                }
            } else {
                parentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.all_color));
            }
        }
    }

    /**
     * The profile avatar is made INVISIBLE rather than GONE, so it still takes up its space in the
     * toolbar. The back button finishes the activity without setting a result.
     */
    private final void setupToolbar() {
        ConsensusTextView screenTitle = (ConsensusTextView) findViewCached(R.id.screenTitle);
        screenTitle.setText(getString(R.string.title_activity_excercise_graph));
        CircleImageView userProfile = (CircleImageView) findViewCached(R.id.ivUserProfile);
        userProfile.setVisibility(View.INVISIBLE);
        AppCompatImageView backButton = (AppCompatImageView) findViewCached(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        ((AppCompatImageView) findViewCached(R.id.ivBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ExerciseGraphActivity.this.finish();
            }
        });
    }

    private final void setupViewPager() {
        // Defaults to -1 when the intent has no "patientId" extra, and that value is passed
        // unchanged to every fragment.
        patientId = getIntent().getIntExtra("patientId", -1);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        TabPagerAdapter adapter = new TabPagerAdapter(supportFragmentManager);
        String title = getString(R.string.all_exercise);
        // The order of addTab calls fixes the tab positions that styleSelectedTab colours by
        // number, and exercise numbers 1 to 4 match positions 1 to 4. Reordering tabs means
        // updating that colour chain as well.
        adapter.addTab(title, R.drawable.all, AllExerciseFragment.Companion.newInstance(patientId));
        title = getString(R.string.sitting_lift);
        adapter.addTab(title, R.drawable.sitting, RepetitionChartFragment.Factory.newInstance(1, patientId));
        title = getString(R.string.label_heel_slide);
        adapter.addTab(title, R.drawable.heelslide, RepetitionChartFragment.Factory.newInstance(2, patientId));
        title = getString(R.string.label_sit_to_stand);
        adapter.addTab(title, R.drawable.sit_to_stand, RepetitionChartFragment.Factory.newInstance(3, patientId));
        title = getString(R.string.label_knee_to_chest);
        adapter.addTab(title, R.drawable.knee, RepetitionChartFragment.Factory.newInstance(4, patientId));
        ViewPager viewPager = (ViewPager) findViewCached(R.id.exerciseGraphsViewPager);
        // With five pages, a limit of 4 keeps every page alive whichever page is showing, so the
        // charts are not rebuilt while swiping.
        int offscreenPageLimit = 4;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager = (ViewPager) findViewCached(R.id.exerciseGraphsViewPager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewCached(R.id.exerciseTabs)).setupWithViewPager((ViewPager) findViewCached(R.id.exerciseGraphsViewPager));
        final TabLayout tabs = (TabLayout) findViewCached(R.id.exerciseTabs);
        int tabCount = tabs.getTabCount();

        // Replace the default tab views with the adapter's custom ones.
        for (int i = 0; i < tabCount; ++i) {
            TabLayout.Tab tab;
            if ((tab = ((TabLayout) findViewCached(R.id.exerciseTabs)).getTabAt(i)) != null) {
                TabLayout tabLayout = (TabLayout) findViewCached(R.id.exerciseTabs);
                tab.setCustomView(adapter.createTabView(i, tabLayout));
            }
        }
        // Page 0 is the first page shown, and it gets its selected styling here directly.
        TabLayout.Tab firstTab = ((TabLayout) findViewCached(R.id.exerciseTabs)).getTabAt(0);
        View tabView = firstTab != null ? firstTab.getCustomView() : null;

        styleSelectedTab(Integer.valueOf(0), tabView);
    }

    /**
     * Patient id read in setupViewPager and shared by all five fragments.
     */
    private int patientId = -1;

    /**
     * Looks a view up once and then serves it from the map. An id that findViewById cannot find is
     * stored as null and looked up again on the next call, because a null entry reads the same as
     * a missing one.
     */
    public View findViewCached(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }

        View view;
        if ((view = (View) this.findViewCache.get(id)) == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }
}
