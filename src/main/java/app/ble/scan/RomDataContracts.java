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
        /**
         * The result is nullable; success says whether it holds goal-meter data, and the message
         * comes with both outcomes.
         */
        void onResultReceived(boolean success, @Nullable Result result, String message);
        void onValidated(boolean success, String message);
        void onError(String errorMessage);
        void onSaved(boolean success, String response);
        void onExerciseStopped(boolean success, String response);
        void onMessage(String message);
        void onRomDataLoaded(ROMDataModel romDataModel);
        void onDetachResult(boolean success, String message);
        void onTpNotFound();
        void onBleSwitchedOff();
        void onBleConnectionLost();
        void onBleConnected();
        void onTibiaConnectionLost();
        void onDataError(String deviceType, String reason);
        void onTibiaConnected();
        void onConnectionDropped();
        void onAbortResult(boolean success, String message);
    }

    // ========================================================================
    // PRESENTER INTERFACE
    // ========================================================================

    public interface RomDataPresenter extends Stoppable {
        /**
         * requestGoalMeter and submitRomData take no Activity, while the three BLE calls below
         * each receive it.
         */
        void requestGoalMeter();
        /**
         * Takes the whole list of collected ROM samples in one call; the outcome comes back
         * through onSaved or onValidated on the view.
         */
        void submitRomData(@NotNull ArrayList<ROMDataModel> romData);
        void onStatusRequest();
        void startBleService(@NotNull Activity activity);
        /**
         * The name says the device is checked before ROM starts; when it is missing the view has
         * onTpNotFound to receive that.
         */
        void checkDeviceAndStartRom(@NotNull Activity activity);
        void stopRomService(@NotNull Activity activity);
    }
}
