package app.ble.scan;

/**
 * Scanner side of the patch-name scan on patient detail (implemented by BleScanner): onError
 * registers the ScanListener that receives the devices, onComplete starts a scan. Callers hold it
 * as Callback<*>; the type argument is not used by these two members.
 */
public interface Callback<T> {
    void onError(ScanListener listener);

    void onComplete();
}
