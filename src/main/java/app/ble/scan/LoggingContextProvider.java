/*
 * Extends ContextProvider with setName, so implementers also accept a name string.
 */
package app.ble.scan;

public interface LoggingContextProvider extends ContextProvider {
    void setName(String name);
}
