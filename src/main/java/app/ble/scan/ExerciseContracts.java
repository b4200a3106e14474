package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Groups the view and presenter contracts of the exercise screen.
 */
public final class ExerciseContracts {

    public interface ExerciseView extends ContextProvider {
        void showStatus(boolean result, @Nullable String message);

        void showLabel(@NotNull String title);

        void updateButton(boolean enabled, @NotNull String title);

        void updateHint(boolean active, @NotNull String message);

        void showLoading();

        void refreshData();

        void showRomData(@Nullable ROMDataModel data);

        void resetView();

        void hideLoading();

        /**
         * dailyTargets and correlationId are each nullable. The view must handle a missing value
         * even when result is true.
         */
        void showTargets(boolean result, @Nullable DailyExerciseTargetsResponse dailyTargets, @Nullable String correlationId);

        void showEmpty();

        void showMessage(@Nullable String message);

        void hideEmpty();

        void showTitledMessage(@NotNull String title, @NotNull String message);

        void clearData();

    }

    public interface ExercisePresenter extends Stoppable {

        /**
         * No range for index is fixed by this contract.
         */
        void selectTab(int index);

        void onEnter(@NotNull Activity activity);

        void onPause(@NotNull Activity activity);

        void onExit(@NotNull Activity a);

    }

}
