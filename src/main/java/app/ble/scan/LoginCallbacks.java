/*
 * Groups two callback contracts: a view showing results or errors, and a stoppable service
 * reporting coded results.
 */
package app.ble.scan;

public interface LoginCallbacks {

    interface ViewCallback extends ContextProvider {
        void showResult(boolean success, String message);
        void showError(String message);
    }

    interface ServiceCallback extends Stoppable {
        void onServiceResult(int code, String message);
    }
}
