/*
 * Stand-in for the Fabric SDK's io.fabric.sdk.android.Fabric (Fabric is not served by Maven
 * Central). with(context, kits...) keeps the kits, the kits of any KitGroup among them too, and starts
 * each one in-process on the calling thread (see Kit). Only the first call sets Fabric up; later calls
 * return the same instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric(Context context) {
        this.context = context;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    Context appContext = context.getApplicationContext();
                    Fabric fabric = new Fabric(appContext != null ? appContext : context);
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
        kits.put(kit.getClass(), kit);
        kit.initialize(context, this);
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The started kit of that class; throws if Fabric.with has not run. */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton == null) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return kitClass.cast(singleton.kits.get(kitClass));
    }

    public Collection<Kit> getKits() {
        return Collections.unmodifiableCollection(kits.values());
    }
}
