/*
 * Callback that receives a chosen medicine time together with its list position.
 */
package app.ble.scan;

import com.lanlero.models.setreminder.TimeMedicine;

public interface MedicineTimeListener {
    void onTimeSelected(TimeMedicine timeMedicine, int position);
}
