/*
 * Stand-in for the Fabric SDK's io.fabric.sdk.android.Fabric (Fabric is not served by Maven
 * Central). with(context, kits...) starts the kits, the kits of any KitGroup among them too, each one
 * in-process on the calling thread (see Kit). Only the first call sets Fabric up; later calls return the
 * same instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Fabric singleton;

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    Fabric fabric = new Fabric();
                    fabric.start(kits);
                    singleton = fabric;
                }
            }
        }
        return singleton;
    }

    private void start(Kit[] given) {
        for (Kit kit : given) {
            startKit(kit);
        }
    }

    /** The kits of a group start before the group itself. */
    private void startKit(Kit kit) {
        if (kit instanceof KitGroup) {
            for (Kit child : ((KitGroup) kit).getDependencies()) {
                startKit(child);
            }
        }
        kit.initialize();
    }
}
