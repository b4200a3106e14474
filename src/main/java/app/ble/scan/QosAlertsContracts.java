/*
 * Declares a QoS alerts presenter, which registers with the BLE service through onEnter and
 * supplies the sensor alert messages, and a view the presenter tells to clear or refresh its
 * alerts.
 */
package app.ble.scan;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class QosAlertsContracts {

    public interface QosAlertsPresenter extends Stoppable {

        void onEnter(@NotNull Activity activity);

        @NotNull
        ArrayList<String> getSensorAlertMessages();

    }

    public interface QosAlertsView extends ContextProvider {
        void clearAlerts();

        void refreshAlerts();

    }
}
