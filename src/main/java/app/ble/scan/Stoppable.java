package app.ble.scan;

/**
 * Mixed into several callback interfaces to add finish.
 */
public interface Stoppable {
    void onFinish3();
}
