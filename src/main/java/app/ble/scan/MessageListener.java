/*
 * Reports completion, or failure with a message string, through two callbacks.
 */
package app.ble.scan;

public interface MessageListener {
    void onComplete();

    void onError(String message);
}
