package app.ble.scan;

/**
 * An event whose name is given by the subclass.
 */
public abstract class CustomEvent<T extends CustomEvent> extends BaseEvent<T> {
    abstract String getEventName();
}
