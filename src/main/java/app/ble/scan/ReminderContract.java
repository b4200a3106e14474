/*
 * Pairs a Stoppable reminder presenter with a view that shows a reminder detail and success or
 * error messages. The presenter reacts to a reminder type id, turns a week-day list into a display
 * string and saves a reminder detail.
 */
package app.ble.scan;

import com.lanlero.models.setreminder.LstWeekDay;
import com.lanlero.models.setreminder.ReminderDetail;

import java.util.List;

public interface ReminderContract {
    interface ReminderPresenter extends Stoppable {
        void onReminderTypeSelected(int typeId);

        String formatWeekDays(List<LstWeekDay> weekDay);

        void saveReminder(ReminderDetail reminderDetail);
    }

    interface ReminderView extends LoggingContextProvider {
        void showSuccessMessage(String message);

        void showErrorMessage(String msg);

        void showReminderDetail(ReminderDetail reminderDetail);
    }
}
