/*
 * Groups two callback contracts for a navigation screen: ActivityLifecycle, which receives enter,
 * exit, pause and resume with the hosting Activity, and NavigationCallbacks, which receives step,
 * toggle, flag and result events.
 */
package app.ble.scan;

import android.app.Activity;

public final class ActivityNavigation {

    public interface ActivityLifecycle extends Stoppable {
        void onEnter(Activity activity);
        void onExit(Activity activity);
        void onPause(Activity activity);
        void onResume(Activity activity);
    }

    public interface NavigationCallbacks extends ContextProvider {
        void onDone();
        void onResult(boolean success, String message);
        void onBack();
        void onNext();
        void onSkip();
        void onFlag(boolean isActive);
        void onStep(int position);
        void onSwitch(boolean isOn);
        void onToggle(boolean isEnabled);
    }
}
