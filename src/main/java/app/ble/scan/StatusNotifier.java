/*
 * Single callback, onRefresh, that asks the implementer to refresh.
 */
package app.ble.scan;

public interface StatusNotifier {
    void onRefresh();
}
