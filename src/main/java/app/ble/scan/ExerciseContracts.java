/*
 * Declares the view and presenter contracts for an exercise screen. The presenter loads daily
 * targets by exercise id, keeps an Activity through attachActivity, and starts and stops ROM
 * calibration. The view receives target results, ROM data, validate, abort and save outcomes, and
 * a set of device and Bluetooth connection events.
 */
package app.ble.scan;

import android.app.Activity;

import com.lanlero.models.romdata.ROMDataModel;
import com.lanlero.models.weeklygoals.DailyExerciseTargetsResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExerciseContracts {

    public interface ExerciseView extends ContextProvider {
        /**
         * The result is nullable, so success decides whether it holds loaded targets.
         */
        void onTargetsLoaded(boolean success, @Nullable DailyExerciseTargetsResponse result, String message);
        void onRomDataLoaded(ROMDataModel romData);
        void onValidated(boolean success, String message);
        void onAbortResult(boolean success, String message);
        void onSaved(boolean success, String message);
        void onError(String message);
        void onTpNotFound();
        void onBluetoothOff();
        void onDeviceDisconnected();
        void onConnectionDropped();
        void onDataError(String deviceType, String errorMessage);
        void onWarning(String message);
        void onDeviceConnected();
        void onTibiaDisconnected();
        void onReconnectAllowed();
    }

    /**
     * attachActivity is kept separate from the calibration calls, which still receive the Activity
     * on every call.
     */
    public interface ExercisePresenter extends Stoppable {
        void loadDailyTargets(int exerciseId);
        void attachActivity(@NotNull Activity activity);
        void startRomCalibration(@NotNull Activity activity);
        void stopRomCalibration(@NotNull Activity activity);
    }

}
