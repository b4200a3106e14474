/*
 * Defines the patient notes screen as a view and a presenter. The view shows patient detail,
 * option lists, notes, dialogs and toast, warning, message and failure text. The presenter takes
 * an activity, handles option selection and changes, note editing, confirmation and saving, status
 * updates and activity results.
 */
package app.ble.scan;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlero.models.patientlistresponse.PatientNotes;
import com.lanlero.models.patientspecificdetail.PatientSpecificDetail;

import java.util.ArrayList;

public interface PatientNotesContract {
    interface View2 extends LoggingContextProvider {

        void refreshQosAlerts();

        void showPatientDetail(PatientSpecificDetail element);

        void showOptions(ArrayList<String> strings);

        void showSelectedOptions(ArrayList<String> strings);

        void showToast(String message);

        void showWarning(String message);

        void showNoteDialog(String position, MaterialDialog dialog);

        void showMessage(String message);

        void showFailure(String message);

        /**
         * The note text is passed along with its PatientNotes object.
         */
        void showNote(String note, PatientNotes patientNotes);
    }

    interface Presenter extends Stoppable {
        void bindActivity(Activity activity);

        void onItemChanged(int selectedOptionsPosition, int position);

        void selectItem(int position);

        void startEdit(int position, Activity activity);

        void updateStatus(String message, int code);

        void confirmDialog(int position, String text, String message, MaterialDialog dialog);

        void saveNote(int position, String text, int length, PatientNotes patientNotes);

        /**
         * Takes the same request code, result code and intent that Activity.onActivityResult
         * receives.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent intent);

        void openEditor(int position, Activity activity);
    }
}
