/*
 * Declares the view and presenter contracts for a weekly targets screen. The presenter fetches
 * daily targets by exercise id and starts and stops a ROM scan through the BLE service. The view
 * receives target loading, exercise start and stop results, ROM samples, and device, Bluetooth and
 * foreground state events.
 */
package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WeeklyTargetsContracts {

    public interface WeeklyTargetsView extends ContextProvider {
        /**
         * The response is nullable, so success decides whether it holds targets.
         */
        void onTargetsLoaded(boolean success, @Nullable DailyExerciseTargetsResponse response, String message);
        void onExerciseStarted(boolean success, String response);
        void onExerciseStopped(boolean success, String response);
        void showError(String errorMessage);
        void onRomData(ROMDataModel romDataModel);
        void onBluetoothSwitchedOff();
        void onDeviceReconnecting();
        void onConnectionDropped();
        void onDeviceFallen(String deviceType, String reason);
        void onDeviceNotFound();
        void onMessage(String message);
        void onScreenResumed();
        void onConnectionLost();
        void onForegroundRestored();
        void onOperationAborted(boolean success, String message);
    }

    /**
     * Stop comes from Stoppable; the three BLE calls receive the Activity each time.
     */
    public interface WeeklyTargetsPresenter extends Stoppable {
        void fetchDailyTargets(int exerciseId);
        void startBleService(@NotNull Activity activity);
        void startRomScan(@NotNull Activity activity);
        void stopRom(@NotNull Activity activity);
    }
}
