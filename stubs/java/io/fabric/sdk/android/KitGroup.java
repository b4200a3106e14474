/*
 * Stand-in for the Fabric SDK's io.fabric.sdk.android.KitGroup (Fabric is not served by Maven
 * Central). A kit bundling other kits; Fabric.with starts those before the group. The member is
 * named getDependencies, as the project's implementer names it.
 */
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup {

    Collection<? extends Kit> getDependencies();
}
