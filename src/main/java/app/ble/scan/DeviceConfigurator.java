/*
 * Pairs two device-configuration contracts. DeviceConfigCallbacks receives the configuration
 * result or error, firmware, serial, model and address values, readiness and connection events,
 * and progress show and hide. DeviceConfigActions is driven by the screen to launch, start with a
 * parameter map, show a dialog with an int action, and resume.
 */
package app.ble.scan;

import android.app.Activity;
import android.content.Context;

import com.lanlero.models.configuredevices.DeviceConfigurationResult;

import java.util.Map;

public final class DeviceConfigurator {

    public interface DeviceConfigCallbacks extends ContextProvider {
        void onConfigured(DeviceConfigurationResult result);
        void onConfigError(String error);
        void onFirmwareVersion(String version);
        void onSerialNumber(String serial);
        void onModel(String model);
        void onAddress(String address);
        void onReadyForActivation();
        void onDeviceNotConnected();
        void onShowProgress();
        void onHideProgress();
    }

    public interface DeviceConfigActions extends Stoppable {
        void launch(Activity activity);
        void startWithParams(Context context, Map<String, ? extends Object> params);
        void showDialog(String title, String message, int action);
        void onViewResumed();
    }
}
