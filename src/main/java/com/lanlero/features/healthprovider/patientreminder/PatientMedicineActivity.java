/*
 * Lets a health provider pick medicines for one time slot of a patient reminder. The reminder
 * detail and the slot index come in as intent extras, and the slot is handed to a list adapter
 * whose rows can be filtered by typing in a search field. When the adapter reports a selection,
 * the slot's values are passed to the slot's copy method and the search state is reset. Pressing
 * the back button returns the detail to the caller, or a cancelled result when there is none.
 */
package com.lanlero.features.healthprovider.patientreminder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.hp.R;
import com.lanlero.models.setreminder.ReminderDetail;
import com.lanlero.models.setreminder.TimeMedicine;
import com.lanlero.shared.customviews.edittext.ConsensusEditText;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import app.ble.scan.BaseActivity;
import app.ble.scan.MedicineDayAdapter;
import app.ble.scan.MedicineTimeListener;

public final class PatientMedicineActivity extends BaseActivity implements MedicineTimeListener {
    /**
     * Holder with a private constructor and no members.
     */
    public static final PatientMedicineActivity.Companion Companion = new PatientMedicineActivity.Companion();
    /**
     * Used directly as the position in the detail's time list, so the caller must send a valid
     * "index" whenever the detail carries that list. Defaults to -1 when the extra is missing.
     */
    private int medicineIndex = -1;
    private ReminderDetail reminderDetail;
    private final MedicineDayAdapter adapter = new MedicineDayAdapter();
    private HashMap findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_patient_medicine);
        this.setupToolbar();
        // Must run before setupViews, which reads reminderDetail and medicineIndex.
        this.readExtras();
        this.setupViews();
    }

    private final void setupToolbar() {
        ConsensusTextView screenTitle = (ConsensusTextView) findViewCached(R.id.screenTitle);
        screenTitle.setText(this.getString(R.string.title_medication));
        CircleImageView userProfile = (CircleImageView) findViewCached(R.id.ivUserProfile);
        userProfile.setVisibility(View.INVISIBLE);
        AppCompatImageView backButton = (AppCompatImageView) findViewCached(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        ((AppCompatImageView) findViewCached(R.id.ivBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PatientMedicineActivity.this.finishWithResult();
            }
        });
    }

    /**
     * -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. The caller gets the detail under the
     * "data" key only when one was received.
     */
    private final void finishWithResult() {
        if (this.reminderDetail != null) {
            final Intent intent = new Intent();
            intent.putExtra("data", (Parcelable) this.reminderDetail);
            this.setResult(-1, intent);
        } else {
            this.setResult(0);
        }

        this.finish();
    }

    private final void readExtras() {
        this.reminderDetail = (ReminderDetail) this.getIntent().getParcelableExtra("data");
        this.medicineIndex = this.getIntent().getIntExtra("index", -1);
    }

    private final void setupViews() {
        this.adapter.setListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.medicineRecyclerView);
        recyclerView.setAdapter(this.adapter);
        ((RecyclerView) findViewCached(R.id.medicineRecyclerView)).setHasFixedSize(true);
        recyclerView = (RecyclerView) findViewCached(R.id.medicineRecyclerView);
        // Orientation 1 is vertical, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        MedicineDayAdapter medicineAdapter = this.adapter;
        ReminderDetail detail = this.reminderDetail;
        List<TimeMedicine> timeMedicineList;
        TimeMedicine medicine;
        // With no detail or no time list, the adapter is given null for the slot.
        if (detail != null && (timeMedicineList = detail.getTimeMedicine()) != null) {
            medicine = timeMedicineList.get(this.medicineIndex);
        } else {
            medicine = null;
        }
        medicineAdapter.updateTimeMedicine(medicine);
        ((ConsensusEditText) findViewCached(R.id.searchET)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reruns the adapter's filter on the full current text.
                PatientMedicineActivity.this.adapter.getFilter().filter(s);
            }
        });
    }

    @Override
    public void onTimeSelected(TimeMedicine timeMedicine, int position) {
        TimeMedicine selected;
        if (this.reminderDetail != null) {
            List<TimeMedicine> timeMedicineList = this.reminderDetail.getTimeMedicine();
            if (timeMedicineList != null) {
                // The callback's position is the tapped medicine row; the edited time slot is
                // the one this screen was opened for.
                selected = timeMedicineList.get(this.medicineIndex);
                if (selected != null) {
                    selected.copy(timeMedicine.getMedicationTime(), timeMedicine.getMedicationTimeID(), timeMedicine.getPatientMedicines(), timeMedicine.getSelectedMedicines());
                }
            }
        }

        // Setting the search text to "" fires onTextChanged, which filters with an empty query.
        this.getLogger().debug("##", String.valueOf(this.reminderDetail));
        ((ConsensusEditText) findViewCached(R.id.searchET)).setText("");

        ((ConsensusEditText) findViewCached(R.id.searchET)).clearFocus();

        // Closes the keyboard once focus has left the search field.
        this.hideKeyboard();
    }

    /**
     * Same lazy id-to-View cache as in the exercise graph screen: a view is looked up once and
     * then served from the map, except that a null result is looked up again each time.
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

    public static final class Companion {
        private Companion() {
        }
    }

}
