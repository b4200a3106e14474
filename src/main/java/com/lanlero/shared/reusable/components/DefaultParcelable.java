/*
 * Parcelable subtype that exposes DEFAULT, the single stateless DefaultHolder instance, as a
 * shared constant for implementers.
 */
package com.lanlero.shared.reusable.components;

import android.os.Parcelable;

public interface DefaultParcelable extends Parcelable {
    DefaultHolder DEFAULT = DefaultHolder.INSTANCE;

    static final class DefaultHolder {
        static final DefaultHolder INSTANCE = new DefaultHolder();

        private DefaultHolder() {
        }
    }
}
