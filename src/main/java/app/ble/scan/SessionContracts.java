package app.ble.scan;

import android.app.Activity;
import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Groups the view and presenter contracts of the static calibration screen.
 */
public final class SessionContracts {

    public interface SessionView extends ContextProvider {
        void onTpConnectionChecked(boolean isConnected);

        void onStepTwoReached(boolean isReached);

        void onCalibrationComplete(boolean isComplete);

        void onCalibrationError(@NotNull String message);

        void onStepOneError(@NotNull String message);

        void onStepThreeError(@NotNull String message);

        void onBleConnectionDropped();

        void onTpNotFound();

        Context getContext();
    }
    /**
     * Calls take the Activity. stop() from Stoppable ends the presenter.
     */
    public interface SessionPresenter extends Stoppable {
        void bindActivity(@NotNull Activity activity);


        void startFemurCalibration(@NotNull Activity activity);


        void startTibiaCalibration(@NotNull Activity activity);
    }
}
