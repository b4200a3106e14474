package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.goalmeter.Result;
import com.lanlero.models.romdata.ROMDataModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

/**
 * MVP Contracts for ROM Data screen.
 */
public final class RomDataContracts {
    
    // ========================================================================
    // VIEW INTERFACE
    // ========================================================================
    
    /**
     * View interface for ROM Data screen.
     */
    public interface RomDataView extends ContextProvider {

        void updateButton(boolean enabled, @NotNull String text);
        void refreshData();
        void hideLoading();
        void showLoading();
        void resetView();
        void showLabel(@NotNull String s);
        /**
         * message may be null, so implementations cannot rely on text being present alongside the
         * flag.
         */
        void showStatus(boolean code, @Nullable String message);
        void showMessage(@Nullable String message);
        void updateStatus(boolean active, @Nullable String text);
        void showTitledMessage(@NotNull String title, @NotNull String message);
        void hideEmpty();
        void updateIcon(boolean active, @Nullable String message);
        /**
         * result and message are each nullable, independently of code.
         */
        void showResult(boolean code, @Nullable Result result, @Nullable String message);
        void clearData();
        void showEmpty();

        void updateHint(boolean enabled, @NotNull String text);

        /**
         * data may be null, and implementations must accept that.
         */
        void showRomData(@Nullable ROMDataModel data);
    }

    // ========================================================================
    // PRESENTER INTERFACE
    // ========================================================================

    public interface RomDataPresenter extends Stoppable {

        /**
         * The lifecycle hooks take the Activity so the presenter can use its context. stop() from
         * Stoppable ends the presenter.
         */
        void onPause(@NotNull Activity activity);

        void startLoading();

        void onEnter(@NotNull Activity activity);

        void onExit(@NotNull Activity a);

        void loadItems(@NotNull ArrayList<ROMDataModel> items);

        void onRefresh();
    }
}
