/*
 * Carries an API error's code and description as two non-null strings that cannot change after
 * construction; the no-argument constructor gives an instance whose fields are both empty strings.
 */
package com.lanlero.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class APIErrorResponse {

    private final String error;
    private final String error_description;

    public APIErrorResponse(String error, String error_description) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        Intrinsics.checkParameterIsNotNull(error_description, "error_description");
        this.error = error;
        this.error_description = error_description;
    }

    // Bits of mask select which arguments fall back to an empty string
    public APIErrorResponse(String error, String error_description, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // For example, mask 2 keeps the given error but passes an empty error_description on, so
        // that argument no longer has to be non-null.
        this((mask & 1) != 0 ? "" : error, (mask & 2) != 0 ? "" : error_description);
    }

    public final String getError() {
        return error;
    }

    public final String getError_description() {
        return error_description;
    }

    public APIErrorResponse() {
        // Mask 3 sets both bits, so both fields become empty strings and the null arguments are
        // never read.
        this(null, null, 3, null);
    }
}
