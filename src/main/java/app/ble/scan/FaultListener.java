/*
 * Receives one FaultInformation value each time onFault reports a fault.
 */
package app.ble.scan;

import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;

public interface FaultListener {
    void onFault(FaultInformation fault);
}
