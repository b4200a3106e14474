package app.ble.scan;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

/**
 * Groups the view and presenter contracts of the session screen.
 */
public final class SessionContracts {

    public interface SessionView extends ContextProvider {
        void showTitle(@NotNull String title);

        void showSubtitle(@NotNull String subtitle);

        void setButtonEnabled(boolean enabled);

        void showTime(@NotNull String time);

        void setActive(boolean active);

        void setVisible(boolean visible);

        void hideLoading();

        void showLoading();
    }
    /**
     * Lifecycle hooks take the Activity. stop() from Stoppable ends the presenter.
     */
    public interface SessionPresenter extends Stoppable {
        void onPause(@NotNull Activity activity);


        void onEnter(@NotNull Activity activity);


        void onExit(@NotNull Activity a);
    }
}
