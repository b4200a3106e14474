/*
 * Unchecked exception whose constructor rejects a null argument through Kotlin's parameter null
 * check.
 */
package app.ble.scan;

import kotlin.jvm.internal.Intrinsics;

public final class NullArgumentException extends RuntimeException {
    public NullArgumentException(String exception) {
        super();
        Intrinsics.checkNotNullParameter(exception, "exception");
    }
}
