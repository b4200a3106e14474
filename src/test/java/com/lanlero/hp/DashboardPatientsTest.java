/*
 * Checks the Patients tab of the provider dashboard against the stub backend's own records. The
 * list must hold exactly the expected patients, a search narrows it, and a search with no match
 * shows the no-result text. Clearing the search restores the full list, and tapping a row opens
 * the detail screen with that patient. search() sets the box text and fires the keyboard's search
 * action, since that action is what runs the query.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;
import com.lanlero.features.healthprovider.patientdetail.PatientDetailActivity;
import com.lanlero.models.patientlistresponse.PatientProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DashboardPatientsTest {

    private static void search(ProviderDashboardActivity dashboard, String text) {
        EditText box = dashboard.findViewById(R.id.searchET);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void listSearchNoResultAndRowTap() {
        ProviderDashboardActivity dashboard = DashboardHomeTest.open("alice.morgan@clinic.example", "Provider#2024");
        Set<String> expected = new HashSet<>();
        Store store = TestBackend.start().state();
        // The store is read while holding its monitor. The expected names are gathered as a set,
        // so the order of the list does not matter.
        synchronized (store) {
            for (Store.Patient p : store.patients()) {
                if (p.providerId == 1) expected.add(p.firstName + " " + p.lastName);
            }
        }
        dashboard.findViewById(R.id.action_patients).performClick();
        TestBackend.await(() -> dashboard.findViewById(R.id.patientsRecyclerView) != null);
        RecyclerView list = dashboard.findViewById(R.id.patientsRecyclerView);
        // The tab loads the list twice (the emptied search box and onResume): both answers are in
        // before the search, so neither lands after the search's answer.
        TestBackend.awaitAnswers();
        assertEquals(expected, new HashSet<>(TestBackend.texts(list, R.id.patientName)));

        search(dashboard, "lopez");
        // The clear button shows as soon as the search is fired, before the answer arrives.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.clearSearchButton).getVisibility());
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Maria Lopez"), TestBackend.texts(list, R.id.patientName));

        search(dashboard, "nobody");
        TestBackend.await(() -> list.getAdapter().getItemCount() == 0);
        TextView noResult = dashboard.findViewById(R.id.resultErrorText);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(dashboard.getString(R.string.no_result_found), noResult.getText().toString());

        // Clearing the search reloads the whole list; a row opens the patient's detail screen.
        dashboard.findViewById(R.id.clearSearchButton).performClick();
        // Clearing reloads all the expected patients and hides the no-result text.
        TestBackend.await(() -> list.getAdapter().getItemCount() == expected.size());
        assertEquals(View.GONE, noResult.getVisibility());
        // Only the first row is tapped. Its shown name must match the name in the extra, and the
        // extra's last name must match the store record with that id.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemPatientLayout).performClick();
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
        PatientProfile patient = detail.getParcelableExtra("patient_data");
        String shown = TestBackend.texts(list, R.id.patientName).get(0);
        assertEquals(shown, patient.getFirstName() + " " + patient.getLastName());
        synchronized (store) {
            assertEquals(patient.getLastName(), store.patient(patient.getPatientID()).lastName);
        }
    }
}
