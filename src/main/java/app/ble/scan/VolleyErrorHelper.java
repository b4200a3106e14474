/*
 * Turns a Volley request failure into one message string for display. getErrorMessage checks the
 * error in a fixed order: timeout, then a 400 or 500 response whose body is parsed with Gson, then
 * a raw server body, then connection and client errors, then a generic fallback. isServerError and
 * isNoInternetError group Volley's error classes for those checks. The only state is the error
 * passed to the constructor.
 */
package app.ble.scan;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanlero.models.APIErrorResponse;
import com.lanlero.models.CommonAPIResponse;
import com.google.gson.Gson;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/**
 * Provides the error message from various types of Volley errors.
 */
public final class VolleyErrorHelper {
    private VolleyError volleyError;

    public VolleyErrorHelper(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    /**
     * @return Appropriate error message for the Volley error.
     */
    public final String getErrorMessage() {
        APIErrorResponse error;
        CommonAPIResponse apiResponse;
        Gson gson = new Gson();
        if ((this.volleyError instanceof TimeoutError)) {
            return "Request time out, please try again later";
        }

        // Parses the body as APIErrorResponse and prefers error_description, falling back to error
        // when the description is empty. A malformed body or a null field throws, and the catch
        // returns the generic text.
        if ((this.volleyError != null) && (this.volleyError.networkResponse != null) && (this.volleyError.networkResponse.statusCode == 400)) {
            try {
                String body = (this.volleyError.networkResponse.data == null) ? null : new String(this.volleyError.networkResponse.data, Charset.defaultCharset());
                if (body != null) {
                    Log.e("ServiceVolley", "NetworkErrorHelper Error: " + body);
                    error = gson.fromJson(body, APIErrorResponse.class);
                    return (error.getError_description().length() == 0) ? error.getError() : error.getError_description();
                }
                return "" + body;
            } catch (Exception ex) {
                return "Something went wrong, please try again later.";
            }
        }
        if ((this.volleyError != null) && (this.volleyError.networkResponse != null) && (this.volleyError.networkResponse.statusCode == 500)) {
            try {
                String body = (this.volleyError.networkResponse.data == null) ? null : new String(this.volleyError.networkResponse.data, Charset.defaultCharset());
                if (body != null) {
                    Log.e("ServiceVolley", "NetworkErrorHelper Error: " + body);
                    // An empty message falls back to the generic text. A null message throws,
                    // which is caught the same way.
                    apiResponse = gson.fromJson(body, CommonAPIResponse.class);
                    return (apiResponse.getMessage().length() > 0) ? apiResponse.getMessage() : "Something went wrong, please try again later.";
                }
                return "" + body;
            } catch (Exception ex) {
                return "Something went wrong, please try again later.";
            }
        }
        // Reached by ServerError (other than ClientError) or AuthFailureError that has a response
        // whose status is neither 400 nor 500. The raw body is returned, decoded as UTF-8 rather
        // than the platform default used above.
        if (isServerError(volleyError) && !(volleyError instanceof ClientError) && (volleyError.networkResponse != null)) {
            byte b[] = volleyError.networkResponse.data;
            return new String(b, Charsets.UTF_8);
        }
        if (isNoInternetError(volleyError)) {
            return "Please make sure you are connected to the Internet and try again.";
        }
        if ((volleyError instanceof ClientError)) {
            return "Bad request, please try again later.";
        }
        // Also reached when volleyError is null, since every instanceof test is false for null.
        return "Something went wrong, please try again later.";
    }

    private boolean isServerError(Object obj) {
        return ((obj instanceof ServerError)) || ((obj instanceof AuthFailureError));
    }

    private boolean isNoInternetError(Object obj) {
        return ((obj instanceof NetworkError)) || ((obj instanceof NoConnectionError));
    }
}
