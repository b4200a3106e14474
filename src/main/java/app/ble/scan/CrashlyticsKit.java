/*
 * Groups the CrashlyticsCore, Beta and Answers kits into one Fabric kit. The group exposes the
 * three kits as its dependencies and does no background work of its own. The three kits are fixed
 * at construction and never replaced afterwards.
 */
package app.ble.scan;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class CrashlyticsKit extends Kit implements KitGroup {
    public final Beta beta;
    public final CrashlyticsCore crashlyticsCore;
    public final Answers answers;
    public final Collection<? extends Kit> kits;

    protected Void emptyResult() {
        return null;
    }

    @Override
    protected Object doInBackground() {
        // There is no work of its own to run, so this returns null.
        return this.emptyResult();
    }

    public CrashlyticsKit() {
        this(new CrashlyticsCore(), new Beta(), new Answers());
    }

    CrashlyticsKit(CrashlyticsCore core, Beta beta, Answers answers) {
        this.crashlyticsCore = core;
        this.beta = beta;
        this.answers = answers;
        // The collection holds core, beta and answers in that order. It is wrapped as
        // unmodifiable, so callers of getDependencies cannot add or remove kits.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{core, beta, answers}));
    }

    @Override
    public Collection<? extends Kit> getDependencies() {
        return this.kits;
    }

    @Override
    public String getVersion() {
        return "2.10.0.33";
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }
}
