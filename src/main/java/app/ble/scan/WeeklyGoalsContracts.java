/*
 * Declares the view and presenter contracts for a weekly goals screen. The presenter loads daily
 * targets by exercise id and starts and stops a ROM scan through the BLE service. The view
 * receives target loading, validate and save outcomes, ROM samples, status text, and device and
 * Bluetooth connection events.
 */
package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WeeklyGoalsContracts {

    public interface WeeklyGoalsView extends ContextProvider {
        /**
         * Only the response is nullable, so success decides whether it can be read.
         */
        void onTargetsLoaded(boolean success, @Nullable DailyExerciseTargetsResponse response, String message);
        void onValidated(boolean success, String response);
        void onSaved(boolean success, String response);
        void showError(String errorMessage);
        void onRomDataLoaded(ROMDataModel romDataModel);
        void onDeviceNotFound();
        void onBluetoothOff();
        void onDisconnected();
        void onUnavailable();
        void onDeviceError(String deviceType, String reason);
        void onStatusMessage(String message);
        void onConnected();
        void onPauseReconnect();
        void onResumeReconnect();
        void onOperationError(boolean success, String message);
    }

    /**
     * Stop comes from Stoppable; the BLE calls take the Activity each time.
     */
    public interface WeeklyGoalsPresenter extends Stoppable {
        void loadDailyTargets(int exerciseId);
        void startBleService(@NotNull Activity activity);
        void startRomScan(@NotNull Activity activity);
        void stopRomScan(@NotNull Activity activity);
    }

}
