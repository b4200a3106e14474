package app.ble.scan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Bluetooth adapter checks shared by the BLE screens.
 */
public final class BluetoothUtil {

    private BluetoothUtil() {
    }

    /**
     * False when the device has no Bluetooth adapter or it is switched off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on; the answer arrives in the activity's onActivityResult.
     */
    public static void requestEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
    }
}
