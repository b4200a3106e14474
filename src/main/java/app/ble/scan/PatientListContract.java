/*
 * Pairs a Stoppable presenter that loads patients or searches them by a query string with a view
 * that shows a patient list, a status message toggled by a flag, or an error message.
 */
package app.ble.scan;

import com.lanlero.models.patientlistresponse.PatientProfile;

import java.util.List;

public interface PatientListContract {
    interface PatientListPresenter extends Stoppable {
        void loadPatients();

        void searchPatients(String query);
    }

    interface PatientListView extends ContextProvider {
        void showPatients(List<PatientProfile> patients);

        void showStatus(boolean viewToShow, String message);

        void showError(String message);
    }
}
