/*
 * Holds the five values that describe one outgoing request whose parameters are a JSONObject: the
 * parameters, a numeric method type, the URL, a request code and a tag. The tag is checked as
 * non-null by the main constructor and by its setter. The other four fields take null or any int.
 * The masked and no-argument constructors fill unset values with defaults before delegating to the
 * main constructor. equals, hashCode and toString all cover the same five fields.
 */
package app.ble.scan;

import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
public final class JsonRequestFormat {
    private JSONObject parameters;
    private int methodType;
    private String methodUrl;
    private int requestCode;
    private String requestTag;

    public final JSONObject getParameters() {
        return this.parameters;
    }

    public final void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }

    public final int getMethodType() {
        return this.methodType;
    }

    public final void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public final void setMethodUrl(String methodUrl) {
        this.methodUrl = methodUrl;
    }

    public final String getMethodUrl() {
        return this.methodUrl;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public final String getRequestTag() {
        return this.requestTag;
    }

    public final void setRequestTag(String requestTag) {
        // Kotlin's runtime check throws on a null tag, so a tag stored through this setter or the
        // main constructor is never null.
        Intrinsics.checkParameterIsNotNull(requestTag, "<set-?>");
        this.requestTag = requestTag;
    }

    public JsonRequestFormat(JSONObject parameters, int methodType, String methodUrl, int requestCode, String requestTag) {
        Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
        this.parameters = parameters;
        this.methodType = methodType;
        this.methodUrl = methodUrl;
        this.requestCode = requestCode;
        this.requestTag = requestTag;
    }

    // Substitutes defaults for the arguments whose bits are set in defaultsMask.
    public JsonRequestFormat(JSONObject parameters, int methodType, String methodUrl, int requestCode, String requestTag, int defaultsMask, DefaultConstructorMarker marker) {
        // Each mask bit selects one argument in declaration order: 1 parameters, 2 method type, 4
        // URL, 8 request code, 16 tag. For example, a mask of 10 (8 plus 2) zeroes the method type
        // and request code and keeps the other three arguments.
        this((defaultsMask & 1) != 0 ? null : parameters, (defaultsMask & 2) != 0 ? 0 : methodType, (defaultsMask & 4) != 0 ? null : methodUrl, (defaultsMask & 8) != 0 ? 0 : requestCode, (defaultsMask & 16) != 0 ? "" : requestTag);
    }

    public JsonRequestFormat() {
        // A mask of 31 sets all five bits, giving null parameters and URL, zero method type and
        // request code, and an empty tag. The null tag passed here is replaced before the main
        // constructor's non-null check sees it.
        this((JSONObject)null, 0, (String)null, 0, (String)null, 31, (DefaultConstructorMarker)null);
    }

    @Override
    public String toString() {
        return "JsonRequestFormat(parameters=" + this.parameters + ", methodType=" + this.methodType + ", methodUrl=" + this.methodUrl + ", requestCode=" + this.requestCode + ", requestTag=" + this.requestTag + ")";
    }

    @Override
    public int hashCode() {
        JSONObject parameters = this.parameters;
        // Folds the fields in declaration order with multiplier 31, counting null as 0. With null
        // parameters, method type 1, null URL and request code 2, the steps give 31, then 963,
        // then 29853, to which the tag's hash is added.
        int result = ((parameters != null ? parameters.hashCode() : 0) * 31 + this.methodType) * 31;
        String methodUrl = this.methodUrl;
        result = ((result + (methodUrl != null ? methodUrl.hashCode() : 0)) * 31 + this.requestCode) * 31;
        String requestTag = this.requestTag;
        return result + (requestTag != null ? requestTag.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof JsonRequestFormat) {
                JsonRequestFormat format = (JsonRequestFormat)other;
                // The comparison is null-aware, so two null URLs or two null parameter objects
                // count as equal; the two int fields must match exactly.
                if (Intrinsics.areEqual(this.parameters, format.parameters) && this.methodType == format.methodType && Intrinsics.areEqual((Object) this.methodUrl, (Object) format.methodUrl) && this.requestCode == format.requestCode && Intrinsics.areEqual((Object) this.requestTag, (Object) format.requestTag)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

}
