/*
 * Holds two view-presenter callback contracts: TripleStringCallbacks, whose default onViewStopped
 * and stop both just call detachView, and ContextCallbacks, which adds result and message events
 * plus a third Context.
 */
package app.ble.scan;

import android.content.Context;

public interface DeviceCallbacks {
    interface TripleStringCallbacks extends Stoppable {
        void onRecordSaved(String title, String message, String remark);

        void detachView();

        /**
         * The view stops; the presenter lets go of it.
         */
        default void onViewStopped() {
            detachView();
        }

        @Override
        default void stop() {
            detachView();
        }
    }

    interface ContextCallbacks extends ContextProvider {
        void onResult(boolean success, String message);
        void onMessage(String text);

        Context getGlobalContext();
    }
}
