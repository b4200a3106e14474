package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Groups the view and presenter contracts of the weekly targets screen.
 */
public final class WeeklyTargetsContracts {

    public interface WeeklyTargetsView extends ContextProvider {
        void showRomData(@Nullable ROMDataModel data);

        void showLabel(@NotNull String s);

        void updateButton(boolean enabled, @NotNull String text);

        void showStatus(boolean code, @Nullable String message);

        void showEmpty();

        void showLoading();

        void updateHint(boolean active, @NotNull String message);

        void refreshData();

        void clearData();

        void hideLoading();

        void hideEmpty();

        void resetView();

        void showMessage(@Nullable String message);

        /**
         * result and message are each nullable, whatever code is.
         */
        void showResult(boolean code, @Nullable DailyExerciseTargetsResponse result, @Nullable String message);

        void showTitledMessage(@NotNull String title, @NotNull String message);

    }

    public interface WeeklyTargetsPresenter extends Stoppable {

        void onEnter(@NotNull Activity activity);

        void onPause(@NotNull Activity a);

        void onExit(@NotNull Activity a);

        /**
         * This contract fixes no range for index. The implementing presenter decides which values
         * are valid.
         */
        void selectTab(int index);
    }
}
