/*
 * Receives the integer provider id of the row the user selected.
 */
package app.ble.scan;

public interface ProviderSelectionListener {
    void onProviderSelected(int providerId);
}
