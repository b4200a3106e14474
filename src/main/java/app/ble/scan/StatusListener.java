/*
 * Receives a ready signal plus result and failure events, each with a flag and a message.
 */
package app.ble.scan;

public interface StatusListener {
    void onReady();
    void onResult(boolean success, String message);
    void onFailure(boolean success, String message);
}
