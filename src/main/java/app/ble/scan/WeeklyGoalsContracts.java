package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Groups the view and presenter contracts of the weekly goals screen.
 */
public final class WeeklyGoalsContracts {

    public interface WeeklyGoalsView extends ContextProvider {

        void showRomData(@Nullable ROMDataModel data);

        void hideLoading();

        void showLoading();

        void updateHint(boolean active, @NotNull String message);

        void clearData();

        void refreshData();

        void hideEmpty();

        /**
         * result and message are each nullable, whatever code is.
         */
        void showResult(boolean code, @Nullable DailyExerciseTargetsResponse result, @Nullable String message);
        void showLabel(@NotNull String s);

        void resetView();

        void showStatus(boolean code, @Nullable String message);

        void updateButton(boolean enabled, @NotNull String text);

        void showTitledMessage(@NotNull String title, @NotNull String message);

        void showMessage(@Nullable String message);

        void showEmpty();
    }

    public interface WeeklyGoalsPresenter extends Stoppable {

        /**
         * No range for index is fixed here. The implementing presenter decides which tabs exist.
         */
        void selectTab(int index);

        void onEnter(@NotNull Activity activity);

        void onPause(@NotNull Activity activity);

        void onExit(@NotNull Activity a);

    }

}
