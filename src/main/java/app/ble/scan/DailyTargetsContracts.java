package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Groups the view and presenter contracts of the daily targets screen so the pair stays together.
 */
public final class DailyTargetsContracts {


    public interface DailyTargetsView extends ContextProvider {

            /**
             * result and message are each nullable, whatever code is.
             */
            void showResult(boolean code, @Nullable DailyExerciseTargetsResponse result, @Nullable String message);

            void showStatus(boolean code, @Nullable String message);

            void showLabel(@NotNull String s);

            void updateButton(boolean enabled, @NotNull String text);

            void showLoading();

            void resetView();

            void refreshData();

            void hideLoading();

            void showEmpty();

            void showMessage(@Nullable String message);

            void hideEmpty();

            void showTitledMessage(@NotNull String title, @NotNull String message);

            void clearData();

            void showRomData(@Nullable ROMDataModel data);

    }

    public interface DailyTargetsPresenter extends Stoppable {

        void onEnter(@NotNull Activity activity);

        void onPause(@NotNull Activity activity);

        void onExit(@NotNull Activity activity);

        /**
         * This contract fixes no range for index. The implementing presenter decides which values
         * are valid.
         */
        void selectTab(int index);
    }
}
