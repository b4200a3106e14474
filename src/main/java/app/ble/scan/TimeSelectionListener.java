package app.ble.scan;

/**
 * Reports the hour and minute picked in TimePickerBottomSheet, together with the dataId and index
 * the sheet was created with.
 */
public interface TimeSelectionListener {
    void onTimeSelected(int hour, int minute, int dataId, int index);
}
