package app.ble.scan;

/**
 * Holds a wrapped object that must not be null.
 */
class ObjectWrapper<T> {
    final T value;


    ObjectWrapper(T value) {
        // Null is rejected here, so value is never null on any instance.
        if (value == null) throw new IllegalArgumentException("Wrapped Object can not be null.");
        this.value = value;
    }
}
