/*
 * Pairs a view interface and a presenter interface for a daily-targets screen. The presenter loads
 * targets by exercise id and starts and stops a ROM scan through the BLE service. It reports back
 * through the view's callbacks: target loading, start and stop results, ROM data samples, and
 * Bluetooth and device connection events.
 */
package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DailyTargetsContracts {


    public interface DailyTargetsView extends ContextProvider {
        /**
         * Only the response is nullable; success says whether it was loaded, and message comes
         * with both outcomes.
         */
        void onTargetsLoaded(boolean success, @Nullable DailyExerciseTargetsResponse response, String message);
        void onStartResult(boolean success, String message);
        void onStopResult(boolean success, String message);
        void onError(String error);
        void onRomDataReceived(ROMDataModel data);
        void onBluetoothOff();
        void onBluetoothOn();
        void onConnectionDropped();
        void onDeviceFallen(String deviceName, String errorMessage);
        void onDeviceNotFound();
        void onFailure(String error);
        void onConnected();
        void onReconnectStarted();
        void onReconnected();
    }

    /**
     * Stop comes from Stoppable; each scan call takes the Activity instead of relying on one
     * stored earlier.
     */
    public interface DailyTargetsPresenter extends Stoppable {
        void loadDailyTargets(int exerciseId);
        void startBleService(@NotNull Activity activity);
        void startRomScan(@NotNull Activity activity);
        void stopRom(@NotNull Activity activity);
    }
}
