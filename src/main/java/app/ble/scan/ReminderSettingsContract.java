/*
 * Pairs a settings view with a Stoppable presenter. The view shows a status message toggled by a
 * flag, the loaded pain and wound reminder settings, and whether a save succeeded with its
 * message. The presenter takes a selected hour, formats week days to a string and saves a reminder
 * model under a reminder id.
 */
package app.ble.scan;

import com.lanlero.models.hpremineder.PainWoundReminderResponse;
import com.lanlero.models.hpremineder.ReminderModel;
import com.lanlero.models.hpremineder.WeekDays;

public interface ReminderSettingsContract {
    interface ReminderSettingsView extends ContextProvider {
        void showStatus(boolean viewToShow, String message);

        void showReminderSettings(PainWoundReminderResponse reminderSettings);

        void showSaveResult(boolean success, String message);
    }

    interface ReminderSettingsPresenter extends Stoppable {
        void onHourSelected(int hour);

        String formatDays(WeekDays weekDays);

        void saveReminderSettings(ReminderModel model, int reminderId);
    }
}
