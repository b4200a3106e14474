/*
 * Supplies two Android Contexts, a base one and an application-wide one, to the interfaces
 * extending it.
 */
package app.ble.scan;

import android.content.Context;

public interface ContextProvider {
    Context getBaseContext();
    Context getAppContext();
}
