/*
 * Lets the user pick which week days a reminder repeats on and hands that choice back to the
 * calling screen. setupContent reads the "week_data" WeekDays and "repeat_week_data"
 * ReminderDetail extras and feeds the days to a WeekDaysAdapter in a vertical list. The adapter
 * keeps the user's edits. The back icon goes through returnResult, which pulls the days from the
 * adapter, copies them onto the reminder detail and its day list, and returns both under the same
 * extra keys. Whether the adapter yields days decides if the result is OK or canceled.
 */
package com.lanlero.features.healthprovider.reminders;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.hp.R;
import com.lanlero.models.hpremineder.WeekDays;
import com.lanlero.models.setreminder.LstWeekDay;
import com.lanlero.models.setreminder.ReminderDetail;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import app.ble.scan.BaseActivity;
import app.ble.scan.WeekDaysAdapter;

public final class WeekDayActivity extends BaseActivity {
    @org.jetbrains.annotations.NotNull()
    public static final Companion Companion = new Companion();
    @org.jetbrains.annotations.Nullable()
    private WeekDays weekDays;
    @org.jetbrains.annotations.Nullable()
    private ReminderDetail reminderDetail;
    private HashMap<Integer, View> _$_findViewCache;
    /**
     * One adapter lives for the whole activity and holds the user's toggles between setupContent
     * and returnResult.
     */
    private WeekDaysAdapter adapter = new WeekDaysAdapter();

    @Override
    public void onCreate(@org.jetbrains.annotations.Nullable()
    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_day);
        setupToolbar();
        setupContent();
    }

    private final void setupToolbar() {
        ConsensusTextView screenTitle = (ConsensusTextView) _$_findCachedViewById(R.id.screenTitle);
        screenTitle.setText(getString(R.string.item_repeat));
        CircleImageView userProfile = (CircleImageView) _$_findCachedViewById(R.id.ivUserProfile);
        userProfile.setVisibility(View.INVISIBLE);
        AppCompatImageView backButton = (AppCompatImageView) _$_findCachedViewById(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        ((AppCompatImageView) _$_findCachedViewById(R.id.ivBackButton))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The back icon does not simply finish; it first returns the adapter's current
                // days to the caller.
                returnResult();
            }
        });
    }

    private final void returnResult() {
        // The adapter is read first so that updateReminderDetail copies the edited days, not the
        // ones passed in.
        weekDays = adapter.getWeekDays();
        updateReminderDetail();
        // Null days from the adapter give RESULT_CANCELED with no data. Otherwise the days always
        // go back, and the detail is added only if one was passed in.
        if (weekDays != null) {
            Intent intent = new Intent();
            intent.putExtra("week_data", (Parcelable) weekDays);
            if (reminderDetail != null) {
                intent.putExtra("repeat_week_data", (Parcelable) reminderDetail);
            }
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // Copies the selected week days onto the reminder detail and its day list
    private final void updateReminderDetail() {
        // With no detail passed in there is nothing to update, and returnResult then sends back
        // only the week days.
        if (this.reminderDetail == null) {
            return;
        }
        ReminderDetail detail = this.reminderDetail;
        if (detail != null) {
            detail.setWeekDays(this.weekDays);
        }
        ReminderDetail detail1 = this.reminderDetail;
        if (detail1 != null) {
            List<LstWeekDay> lstWeekDays = detail1.getLstWeekDays();
            if (lstWeekDays != null) {
                for (LstWeekDay day : lstWeekDays) {
                    // Starts as null for each entry, so when weekDays is null every matched day is
                    // set to null rather than true or false.
                    Boolean checked = null;
                    String weekDay;
                    if (day != null) {
                        weekDay = day.getWeekDay();
                    } else {
                        weekDay = null;
                    }
                    // Null entries and entries without a day name are skipped and keep their
                    // current state.
                    if (weekDay != null) {
                        // Entries are matched on the exact English day name. An entry "Monday"
                        // gets weekDays.getMonday(), while "monday" or any other unknown name
                        // falls to default and keeps its old checked value.
                        switch (weekDay) {
                            case "Saturday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getSaturday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            case "Monday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getMonday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            case "Sunday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getSunday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            case "Wednesday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getWednesday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            case "Tuesday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getTuesday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            case "Thursday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getThursday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            case "Friday":
                                {
                                    WeekDays days = this.weekDays;
                                    if (days != null) {
                                        checked = days.getFriday();
                                    }
                                    day.setChecked(checked);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private final void setupContent() {
        // Both extras may be absent, in which case the list is bound with the adapter's own
        // starting days.
        this.weekDays = (WeekDays) getIntent().getParcelableExtra("week_data");
        this.reminderDetail = (ReminderDetail) getIntent().getParcelableExtra("repeat_week_data");
        ((RecyclerView) _$_findCachedViewById(R.id.repeatRecyclerView)).setHasFixedSize(true);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.repeatRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerView recyclerView1 = (RecyclerView) _$_findCachedViewById(R.id.repeatRecyclerView);
        recyclerView1.setAdapter(adapter);
        WeekDays days = this.weekDays;
        if (days != null) {
            adapter.setWeekDays(days);
        }
        // This is applied after the plain days, so when both extras exist the detail's days are
        // the last ones handed to the adapter. For example, "week_data" with only Monday and a
        // detail with only Friday ends with Friday being passed.
        ReminderDetail detail = this.reminderDetail;
        if (detail != null) {
            WeekDays detailWeekDays = detail.getWeekDays();
            if (detailWeekDays != null) {
                adapter.setWeekDays(detailWeekDays);
            }
        }
    }

    /**
     * Views are looked up lazily and kept in a map. A missing entry or a stored null triggers
     * findViewById again, so an id absent from the layout is searched on every call.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap<>();
        }
        View view = this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {

        private Companion() {
            super();
        }
    }
}
