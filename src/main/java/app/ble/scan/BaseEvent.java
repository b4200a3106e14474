/*
 * Generic base for events, holding their EventPayload parameters in params.
 */
package app.ble.scan;

public abstract class BaseEvent<T extends BaseEvent> {
    EventPayload params;
}
