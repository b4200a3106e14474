package app.ble.scan;

/**
 * Groups callback interfaces that extend Stoppable or ContextProvider.
 */
public interface DeviceCallbacks {
    interface TripleStringCallbacks extends Stoppable {
        void onRecordSaved(String title, String message, String remark);
    }

    interface ContextCallbacks extends ContextProvider {
        void onResult(boolean success, String message);
        void onMessage(String text);
    }
}
