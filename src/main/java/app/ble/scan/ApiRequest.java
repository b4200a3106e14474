/*
 * Mutable holder for the five values of one form-body request: parameter map, method type, URL,
 * request code and tag. The second set of accessors (getMethod, getUrl, getRouteId, getParams,
 * getTag) reads and writes the very same fields. So a URL set through setUrl comes back from
 * getMethodUrl, and the other way round. Only the tag is kept non-null; every other value may be
 * null or 0.
 */
package app.ble.scan;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value holder for a request with a form body, the sibling of JsonRequestFormat. ApiClient sends
 * the parameters as form fields.
 */
public final class ApiRequest {
    /**
     * Kept by reference, not copied, so changes the caller makes to its map afterwards are seen
     * through this request.
     */
    private Map<String, ?> parameters;
    private int methodType;
    private String methodUrl;
    private int requestCode;
    private String requestTag;

    public ApiRequest(Map<String, ?> parameters, int methodType, String methodUrl, int requestCode, String requestTag) {
        // Throws at once for a null tag; none of the other four arguments is checked.
        Intrinsics.checkParameterIsNotNull(requestTag, "requestTag");
        this.parameters = parameters;
        this.methodType = methodType;
        this.methodUrl = methodUrl;
        this.requestCode = requestCode;
        this.requestTag = requestTag;
    }

    public ApiRequest() {
        // Empty request: null map and URL, method type and request code both 0, and an empty tag
        // that passes the null check.
        this(null, 0, null, 0, "");
    }

    public final Map<String, ?> getParameters() {
        return this.parameters;
    }

    public final void setParameters(Map<String, ?> parameters) {
        this.parameters = parameters;
    }

    public final int getMethodType() {
        return this.methodType;
    }

    public final void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public final String getMethodUrl() {
        return this.methodUrl;
    }

    public final void setMethodUrl(String methodUrl) {
        this.methodUrl = methodUrl;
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
        Intrinsics.checkParameterIsNotNull(requestTag, "<set-?>");
        this.requestTag = requestTag;
    }

    // The presenters write the same five values under these shorter names.
    public final int getMethod() {
        return this.methodType;
    }

    public final void setMethod(int method) {
        this.methodType = method;
    }

    public final String getUrl() {
        return this.methodUrl;
    }

    public final void setUrl(String url) {
        this.methodUrl = url;
    }

    public final int getRouteId() {
        return this.requestCode;
    }

    public final void setRouteId(int routeId) {
        this.requestCode = routeId;
    }

    public final Map<String, ?> getParams() {
        return this.parameters;
    }

    public final void setParams(Map<String, ?> params) {
        this.parameters = params;
    }

    public final String getTag() {
        return this.requestTag;
    }

    public final void setTag(String tag) {
        // Goes through setRequestTag so this alias keeps the same null check on the tag.
        setRequestTag(tag);
    }
}
