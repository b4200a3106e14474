package app.ble.scan;

/**
 * Mixed into several callback interfaces to add stop, which ends the presenter.
 */
public interface Stoppable {
    void stop();
}
