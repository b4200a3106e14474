/*
 * Four outcome callbacks, for success, warning, info and failure, each carrying a visibility flag
 * and a message.
 */
package app.ble.scan;

public interface ResultListener {
    void onSuccess(boolean visible, String message);
    void onWarning(boolean visible, String message);
    void onInfo(boolean visible, String message);
    void onFailed(boolean visible, String message);
}
