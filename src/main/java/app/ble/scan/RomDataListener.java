/*
 * Receives ROM data outcomes: the loaded model, a field-level error, and validation and save
 * results.
 */
package app.ble.scan;

import com.lanlero.models.romdata.ROMDataModel;

import kotlin.jvm.internal.Intrinsics;

public interface RomDataListener {
    void onRomDataLoaded(ROMDataModel romData);

    /**
     * Optional: implementers that skip it get null checks on both strings and nothing else.
     */
    default void onDataError(String field, String message) {
        Defaults.reportFailure(this, field, message);
    }

    void onValidated(boolean valid, String message);

    void onSaved(boolean success, String message);

    // Default implementation for optional callback with default behavior
    final class Defaults {
        /**
         * Throws when either string is null; otherwise the error is dropped.
         */
        public static void reportFailure(RomDataListener l, String deviceType, String reason) {
            Intrinsics.checkNotNullParameter(deviceType, "deviceType");
            Intrinsics.checkNotNullParameter(reason, "reason");
        }
    }
}
