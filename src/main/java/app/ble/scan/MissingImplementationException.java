package app.ble.scan;

/**
 * Thrown when a presenter needs its view callback and none is attached.
 */
public final class MissingImplementationException extends RuntimeException {
    public MissingImplementationException(String message) {
        super(message);
    }
}
