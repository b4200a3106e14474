/*
 * Two view interfaces: one shows RomData or an error message; the other, which is Stoppable, shows
 * a calibration step, progress out of a total, a success flexion value or a failure code.
 */
package app.ble.scan;

import com.lanlero.models.romgraph.RomData;

public interface RomGraphContract {
    interface RomGraphView extends LoggingContextProvider {
        void showRomData(RomData romData);
        void showError(String message);
    }

    interface CalibrationProgressView extends Stoppable {
        void showStep(int step);
        void showProgress(int progress, int total);
        void showSuccess(int totalFlexion);
        void showFailure(int errorCode);
    }
}
