/*
 * Turns view actions into network requests and routes each reply back to the view. Each public
 * request method validates its input where needed, builds an ApiRequest carrying a method type,
 * URL, request code, parameter map and this class's tag, and hands it to the RequestSender with
 * this presenter as the completion handler. Replies come back through invoke, which passes them to
 * handleResponse. That method picks a listener callback by matching the request code against the
 * same configuration values the builders set. The listener is held only weakly, so once it is
 * collected, results and validation errors are dropped silently.
 */
package app.ble.scan;

import android.content.Context;

import app.ble.scan.ApiResponseContract.ApiRequestHandler;
import app.ble.scan.ApiResponseContract.ApiResponseListener;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.models.APILoginResponse;
import com.lanlero.models.appversioning.AppVersionRespone;
import com.lanlero.models.medicationreminder.MedicationReminderResponseClass1;
import com.lanlero.models.painscorereminder.PainScoreReminderResponse;
import com.lanlero.models.patientdetails.PatientDetailsResponse;
import com.lanlero.models.patientdetails.PatientDetailsResult;
import com.lanlero.models.providerdetail.HPProfile;
import com.lanlero.models.providerdetail.HPProfileResponse;
import com.lanlero.models.resetpassword.ResetPasswordResponse;
import com.lanlero.models.woundphotoreminder.WoundPhotoReminderResponse;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
public final class LoginPresenter implements ApiRequestHandler, Function3 {
    /**
     * Weak so that the presenter does not keep the view alive. Every use re-reads it and skips the
     * callback when get() returns null.
     */
    private WeakReference<ApiResponseContract.ApiResponseListener> viewReference;
    private final ApiClient serviceInjection;
    private final RequestSender requestSender;
    /**
     * The simple class name, used both as the tag on every request built here and as the log tag
     * in handleResponse.
     */
    private final String tag = LoginPresenter.class.getSimpleName();

    public LoginPresenter(ApiResponseContract.ApiResponseListener viewCallback) {
        Intrinsics.checkParameterIsNotNull(viewCallback, "viewCallback");

        this.viewReference = new WeakReference<>(viewCallback);
        this.serviceInjection = new ApiClient();
        // ApiClient is reached only through RequestSender, which checks the request and the
        // handler for null before forwarding each send.
        this.requestSender = new RequestSender((RequestExecutor) this.serviceInjection);
    }

    @Override
    public void requestWithParams(String userName, String userPassword) {
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(userPassword, "userPassword");
        int userNameLength = userName.length();
        // Shared by all four validation branches; each branch returns after using it, so no branch
        // sees a value left by another.
        Context context = null;
        // Checks run in a fixed order and the first failing one wins: both fields empty, then
        // empty name, then the email check on the name, then empty password. For example, an empty
        // name with password "abc" reports the user-name message. A name that fails the email
        // check, with an empty password, reports the email message and never the password one.
        if (userNameLength == 0 && userPassword.length() == 0) {
            WeakReference<ApiResponseListener> reference = this.viewReference;
            if (reference != null) {
                // Holding the listener in a local keeps it strongly reachable, so the second read
                // of the reference below returns this same object.
                ApiResponseListener listener = reference.get();
                if (listener != null) {
                    WeakReference<ApiResponseListener> contextReference = this.viewReference;
                    if (contextReference != null) {
                        ApiResponseListener contextListener = contextReference.get();
                        if (contextListener != null) {
                            context = contextListener.getAppContext();
                        }
                    }
                    if (context == null) {
                        // If the listener supplies no application context, this throws a
                        // NullPointerException instead of reporting the message.
                        Intrinsics.throwNpe();
                    }
                    String message = context.getString(com.lanlero.hp.R.string.enter_user_password);
                    // Kotlin runtime check that throws if the resource lookup returned null.
                    Intrinsics.checkExpressionValueIsNotNull(message, "callBackWeakReference?.g…ring.enter_user_password)");
                    listener.onErrorResponse(message);
                }
            }
            // Returns without sending anything; when no listener is left, the validation failure
            // is dropped silently.
            return;
        }

        if (userName.length() == 0) {
            WeakReference<ApiResponseListener> reference = this.viewReference;
            if (reference != null) {
                ApiResponseListener listener = reference.get();
                if (listener != null) {
                    WeakReference<ApiResponseListener> contextReference = this.viewReference;
                    if (contextReference != null) {
                        ApiResponseListener contextListener = contextReference.get();
                        if (contextListener != null) {
                            context = contextListener.getAppContext();
                        }
                    }
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }
                    String message = context.getString(com.lanlero.hp.R.string.please_enter_user_name);
                    Intrinsics.checkExpressionValueIsNotNull(message, "callBackWeakReference?.g…g.please_enter_user_name)");
                    listener.onErrorResponse(message);
                }
            }
            return;
        }

        // Runs only for a non-empty name, and the helper's result alone decides whether the name
        // is rejected.
        if (DeviceUtils.isInvalidEmail(userName)) {
            WeakReference<ApiResponseListener> reference = this.viewReference;
            if (reference != null) {
                ApiResponseListener listener = reference.get();
                if (listener != null) {
                    WeakReference<ApiResponseListener> contextReference = this.viewReference;
                    if (contextReference != null) {
                        ApiResponseListener contextListener = contextReference.get();
                        if (contextListener != null) {
                            context = contextListener.getAppContext();
                        }
                    }
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }
                    String message = context.getString(com.lanlero.hp.R.string.error_msg_invalid_email);
                    Intrinsics.checkExpressionValueIsNotNull(message, "callBackWeakReference?.g….error_msg_invalid_email)");
                    listener.onErrorResponse(message);
                }
            }
            return;
        }

        // Reached only when the name is non-empty and has passed the email check.
        if (userPassword.length() == 0) {
            WeakReference<ApiResponseListener> reference = this.viewReference;
            if (reference != null) {
                ApiResponseListener listener = reference.get();
                if (listener != null) {
                    WeakReference<ApiResponseListener> contextReference = this.viewReference;
                    if (contextReference != null) {
                        ApiResponseListener contextListener = contextReference.get();
                        if (contextListener != null) {
                            context = contextListener.getAppContext();
                        }
                    }
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }
                    String message = context.getString(com.lanlero.hp.R.string.enter_password);
                    Intrinsics.checkExpressionValueIsNotNull(message, "callBackWeakReference?.g…(R.string.enter_password)");
                    listener.onErrorResponse(message);
                }
            }
            return;
        }

        // All checks have passed, so the login request is built and sent with this presenter as
        // the completion handler, and the reply returns through invoke.
        this.requestSender.sendRequest(this.buildLoginRequest(userName, userPassword), (Function3) this);
    }

    /**
     * Uses method type 1 with the login URL and request code, and puts the user name, password and
     * a grant type in the body map, each under its configured key. The request code set here is
     * the one handleResponse matches to choose the login branch.
     */
    private ApiRequest buildLoginRequest(String userName, String userPassword) {
        ApiRequest request = new ApiRequest();
        request.setMethodType(1);
        request.setMethodUrl(ApiConfig.LoginApi.INSTANCE.getLoginUrl());
        request.setRequestCode(ApiConfig.LoginApi.INSTANCE.getRequestCode());
        Map map = new HashMap();
        map.put(ApiConfig.LoginApi.INSTANCE.getUsernameKey(), userName);
        map.put(ApiConfig.LoginApi.INSTANCE.getPasswordKey(), userPassword);
        // Encoding ASCII text to ISO-8859-1 bytes and decoding them as UTF-8 yields the same
        // characters, so the grant type value is the plain word password.
        map.put(ApiConfig.LoginApi.INSTANCE.getGrantTypeKey(), new String("password".getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8")));
        request.setParameters(map);
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    @Override
    public void requestById(int id) {
        // Sends the wound-picture reminder request for this id; the reply is handled by the
        // wound-picture branch of handleResponse.
        this.requestSender.sendRequest(this.buildWoundReminderRequest(id), (Function3) this);
    }

    /**
     * Uses method type 0 with an empty parameter map; the id is carried in the URL instead.
     */
    private ApiRequest buildWoundReminderRequest(int id) {
        ApiRequest request = new ApiRequest();
        request.setMethodType(0);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String urlFormat = app.ble.scan.ApiConfig.WoundPictureReminderApi.INSTANCE.getReminderUrl();
        Object[] formatArgs = new Object[]{id};
        // String.format fills the configured format's placeholder with the id, and Arrays.copyOf
        // only makes a same-length copy of the argument array. Extra arguments are ignored by
        // String.format, so a format without a placeholder yields the bare URL. A placeholder that
        // cannot take an Integer throws.
        String url = String.format(urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
        request.setMethodUrl(url);
        request.setRequestCode(app.ble.scan.ApiConfig.WoundPictureReminderApi.INSTANCE.getRequestCode());
        // An empty map rather than null, so this request still carries a parameter map.
        request.setParameters(new HashMap());
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    @Override
    public void removeById(int id) {
        // Sends the pain-score reminder request for this id; handleResponse matches the reply by
        // the pain-score request code.
        this.requestSender.sendRequest(this.buildPainScoreReminderRequest(id), (Function3) this);
    }

    /**
     * Same shape as the wound-picture builder, differing only in the URL format and request code,
     * which come from the pain-score configuration.
     */
    private ApiRequest buildPainScoreReminderRequest(int id) {
        ApiRequest request = new ApiRequest();
        request.setMethodType(0);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String urlFormat = app.ble.scan.ApiConfig.PainScoreReminderApi.INSTANCE.getReminderUrl();
        Object[] formatArgs = new Object[]{id};
        String url = String.format(urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
        request.setMethodUrl(url);
        request.setRequestCode(app.ble.scan.ApiConfig.PainScoreReminderApi.INSTANCE.getRequestCode());
        request.setParameters(new HashMap());
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    @Override
    public void retryById(int id) {
        // Sends the medication reminder request for this id; the reply reaches the listener whole
        // through onMedicationReminderResponse.
        this.requestSender.sendRequest(this.buildMedicationReminderRequest(id), (Function3) this);
    }

    /**
     * Same pattern with the medication reminder configuration: method type 0, the id formatted
     * into the URL, and an empty parameter map.
     */
    private ApiRequest buildMedicationReminderRequest(int id) {
        ApiRequest request = new ApiRequest();
        request.setMethodType(0);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String urlFormat = app.ble.scan.ApiConfig.MedicationReminderApi.INSTANCE.getReminderUrl();
        Object[] formatArgs = new Object[]{id};
        String url = String.format(urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
        request.setMethodUrl(url);
        request.setRequestCode(app.ble.scan.ApiConfig.MedicationReminderApi.INSTANCE.getRequestCode());
        request.setParameters(new HashMap());
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    @Override
    public void requestByName(String userName) {
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        // Applies the first two login checks in the same order, empty name and then the email
        // check; there is no password to check here.
        boolean isEmpty = userName.length() == 0;
        Context context = null;
        if (isEmpty) {
            WeakReference<ApiResponseListener> reference = this.viewReference;
            if (reference != null) {
                ApiResponseListener listener = reference.get();
                if (listener != null) {
                    WeakReference<ApiResponseListener> contextReference = this.viewReference;
                    if (contextReference != null) {
                        ApiResponseListener contextListener = contextReference.get();
                        if (contextListener != null) {
                            context = contextListener.getAppContext();
                        }
                    }
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }
                    String message = context.getString(com.lanlero.hp.R.string.please_enter_user_name);
                    Intrinsics.checkExpressionValueIsNotNull(message, "callBackWeakReference?.g…g.please_enter_user_name)");
                    listener.onErrorResponse(message);
                }
            }
            return;
        }

        if (DeviceUtils.isInvalidEmail(userName)) {
            WeakReference<ApiResponseListener> reference = this.viewReference;
            if (reference != null) {
                ApiResponseListener listener = reference.get();
                if (listener != null) {
                    WeakReference<ApiResponseListener> contextReference = this.viewReference;
                    if (contextReference != null) {
                        ApiResponseListener contextListener = contextReference.get();
                        if (contextListener != null) {
                            context = contextListener.getAppContext();
                        }
                    }
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }
                    String message = context.getString(com.lanlero.hp.R.string.error_msg_invalid_email);
                    Intrinsics.checkExpressionValueIsNotNull(message, "callBackWeakReference?.g….error_msg_invalid_email)");
                    listener.onErrorResponse(message);
                }
            }
            return;
        }

        // Sends the reset-password request; the reply reaches the listener through
        // onResetPasswordResponse on success or onErrorResponse on failure.
        this.requestSender.sendRequest(this.buildResetPasswordRequest(userName), (Function3) this);
    }

    /**
     * Uses method type 1 and places the user name under the configured email key, plus the same
     * grant type value as the login request.
     */
    private ApiRequest buildResetPasswordRequest(String userName) {
        ApiRequest request = new ApiRequest();
        request.setMethodType(1);
        request.setMethodUrl(app.ble.scan.ApiConfig.ResetPasswordApi.INSTANCE.getResetUrl());
        request.setRequestCode(app.ble.scan.ApiConfig.ResetPasswordApi.INSTANCE.getRequestCode());
        Map map = new HashMap();
        map.put(app.ble.scan.ApiConfig.ResetPasswordApi.INSTANCE.getEmailKey(), userName);
        map.put(app.ble.scan.ApiConfig.ResetPasswordApi.INSTANCE.getGrantTypeKey(), new String("password".getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8")));
        request.setParameters(map);
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    @Override
    public void cancelRequests() {
        // Sends the app launch message request carrying the app version. Unlike the validation
        // paths, this throws when the view is gone, because building the request needs the view's
        // context.
        this.requestSender.sendRequest(this.buildAppVersionRequest(), (Function3) this);
    }

    private ApiRequest buildAppVersionRequest() {
        ApiRequest request = new ApiRequest();
        request.setMethodType(1);
        request.setMethodUrl(ApiEndpoints.AppLaunchMessageEndpoint.INSTANCE.getUrl());
        request.setRequestCode(ApiEndpoints.AppLaunchMessageEndpoint.INSTANCE.getRouteId());
        Map map = new HashMap();
        String versionKey = ApiEndpoints.AppLaunchMessageEndpoint.INSTANCE.getMobileAppVersionKey();
        WeakReference<ApiResponseListener> reference = this.viewReference;
        ApiResponseListener listener;
        Context context;
        // Uses the listener's base context, not the application context that the validation
        // messages use.
        if (reference != null && (listener = reference.get()) != null) {
            context = listener.getBaseContext();
        } else {
            context = null;
        }

        // If there is no listener or no base context, this throws a NullPointerException before
        // anything is sent.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // The app's version name goes under the mobile app version key, so the server can tell
        // an older app to update.
        map.put(versionKey, DeviceUtils.getAppVersion(context));
        request.setParameters(map);
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    @Override
    public void removeByName(String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // Sends a profile request; which profile endpoint is used is decided when the request is
        // built.
        this.requestSender.sendRequest(this.buildHpProfileRequest(userId), (Function3) this);
    }

    private ApiRequest buildHpProfileRequest(String userId) {
        // The application instance must exist; otherwise this throws before a request is created.
        ConsensusApplication application = ConsensusApplication.Companion.getInstance();
        if (application == null) {
            Intrinsics.throwNpe();
        }

        UserSession prefs = application.getUserSecurePreferences();
        ApiRequest request = new ApiRequest();
        request.setMethodType(0);
        // Mid-level users get a URL with the user id formatted in and the mid-level route id.
        // Everyone else gets the fixed provider profile URL, where the user id is not used. The
        // route id chosen here decides which of the two profile branches in handleResponse
        // receives the reply.
        if (prefs.isMidlevel()) {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String urlFormat = ApiEndpoints.MidLevelProfileEndpoint.INSTANCE.getUrl();
            Object[] formatArgs = new Object[]{userId};
            String url = String.format(urlFormat, Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(url, "java.lang.String.format(format, *args)");
            request.setMethodUrl(url);
            request.setRequestCode(ApiEndpoints.MidLevelProfileEndpoint.INSTANCE.getRouteId());
        } else {
            request.setMethodUrl(ApiEndpoints.ProviderProfileEndpoint.INSTANCE.getUrl());
            request.setRequestCode(ApiEndpoints.ProviderProfileEndpoint.INSTANCE.getRouteId());
        }

        // Both profile variants send an empty parameter map.
        request.setParameters(new HashMap());
        String requestTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        request.setRequestTag(requestTag);
        return request;
    }

    // Completion callback invoked by the request executor.
    @Override
    public Object invoke(Object requestCode, Object data, Object networkErrorHelper) {
        // The executor passes untyped arguments. The request code must be a Number and the third
        // argument a VolleyErrorHelper or null, or the casts throw ClassCastException. Returning
        // Unit satisfies the Function3 contract.
        this.handleResponse(((Number) requestCode).intValue(), data, (VolleyErrorHelper) networkErrorHelper);
        return Unit.INSTANCE;
    }

    /**
     * Dispatch order matters: a network error is checked first, then the login code, then the
     * other codes in turn. If two configured codes were equal, only the first matching branch
     * would run. A reply whose code matches nothing, or whose data is not the expected response
     * type, gets no callback.
     */
    public void handleResponse(int requestCode, Object data, VolleyErrorHelper networkErrorHelper) {
        Logger logger = Logger.Companion.getOrCreate();
        String logTag = this.tag;
        Intrinsics.checkExpressionValueIsNotNull(logTag, "tag");
        logger.debug(logTag, "parseResponse: " + requestCode);
        WeakReference<ApiResponseListener> reference;
        ApiResponseListener listener;
        // Any error helper is logged and forwarded as the error message whatever the request code,
        // and the data argument is not inspected.
        if (networkErrorHelper != null) {
            logger = Logger.Companion.getOrCreate();
            logTag = this.tag;
            Intrinsics.checkExpressionValueIsNotNull(logTag, "tag");
            logger.error(logTag, "networkErrorHelper: " + networkErrorHelper.getErrorMessage());
            reference = this.viewReference;
            if (reference != null) {
                listener = reference.get();
                if (listener != null) {
                    listener.onErrorResponse(networkErrorHelper.getErrorMessage());
                }
            }

        } else if (requestCode == ApiConfig.LoginApi.INSTANCE.getRequestCode()) {
            logger = Logger.Companion.getOrCreate();
            logTag = this.tag;
            Intrinsics.checkExpressionValueIsNotNull(logTag, "tag");
            logger.debug(logTag, "response: " + data);
            // A login reply is forwarded with the flag true whenever it has the login response
            // type; no success field is checked here.
            if (data instanceof APILoginResponse) {
                reference = this.viewReference;
                if (reference != null) {
                    listener = reference.get();
                    if (listener != null) {
                        listener.onLoginResponse((APILoginResponse) data, true);
                        return;
                    }
                }

            }
        } else {
            String message;
            Boolean success;
            // Each branch below follows one pattern: read the response's success flag, forward the
            // result on true or the message on false, and throw a NullPointerException where a
            // needed value is null.
            if (requestCode == app.ble.scan.ApiConfig.PatientProfileApi.INSTANCE.getRequestCode()) {
                if (data instanceof PatientDetailsResponse) {
                    success = ((PatientDetailsResponse) data).getSuccess();
                    // A missing success flag fails here with a NullPointerException rather than
                    // being treated as false.
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                // The patient details result must be present; a successful reply
                                // without one throws instead of reaching the listener.
                                PatientDetailsResult result = ((PatientDetailsResponse) data).getResult();
                                if (result == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onPatientDetailsResponse(result);
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((PatientDetailsResponse) data).getMessage();
                                // A failed reply must carry a message; without one this throws
                                // rather than calling the listener.
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == app.ble.scan.ApiConfig.WoundPictureReminderApi.INSTANCE.getRequestCode()) {
                if (data instanceof WoundPhotoReminderResponse) {
                    success = ((WoundPhotoReminderResponse) data).getSuccess();
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                // The result is passed on as received, null included.
                                listener.onWoundReminderResponse(((WoundPhotoReminderResponse) data).getResult());
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((WoundPhotoReminderResponse) data).getMessage();
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == app.ble.scan.ApiConfig.PainScoreReminderApi.INSTANCE.getRequestCode()) {
                if (data instanceof PainScoreReminderResponse) {
                    success = ((PainScoreReminderResponse) data).getSuccess();
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                listener.onPainScoreReminderResponse(((PainScoreReminderResponse) data).getResult());
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((PainScoreReminderResponse) data).getMessage();
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == app.ble.scan.ApiConfig.MedicationReminderApi.INSTANCE.getRequestCode()) {
                if (data instanceof MedicationReminderResponseClass1) {
                    success = ((MedicationReminderResponseClass1) data).getSuccess();
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                // Medication replies are forwarded whole rather than as their
                                // result alone.
                                listener.onMedicationReminderResponse((MedicationReminderResponseClass1) data);
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((MedicationReminderResponseClass1) data).getMessage();
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == app.ble.scan.ApiConfig.ResetPasswordApi.INSTANCE.getRequestCode()) {
                if (data instanceof ResetPasswordResponse) {
                    success = ((ResetPasswordResponse) data).getSuccess();
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                listener.onResetPasswordResponse((ResetPasswordResponse) data);
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((ResetPasswordResponse) data).getMessage();
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == ApiEndpoints.AppLaunchMessageEndpoint.INSTANCE.getRouteId()) {
                // Here success is read into a primitive boolean, and the message is forwarded
                // below without a null check.
                if (data instanceof AppVersionRespone) {
                    boolean versionSuccess = ((AppVersionRespone) data).getSuccess();
                    if (versionSuccess) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                listener.onAppVersionResponse(((AppVersionRespone) data).getResult());
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                listener.onErrorResponse(((AppVersionRespone) data).getMessage());
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == ApiEndpoints.MidLevelProfileEndpoint.INSTANCE.getRouteId()) {
                if (data instanceof HPProfileResponse) {
                    success = ((HPProfileResponse) data).getSuccess();
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                // The mid-level branch passes the profile on as received, null
                                // included.
                                listener.onProfileResponse(((HPProfileResponse) data).getHpProfile());
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((HPProfileResponse) data).getMessage();
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            } else if (requestCode == ApiEndpoints.ProviderProfileEndpoint.INSTANCE.getRouteId()) {
                if (data instanceof HPProfileResponse) {
                    success = ((HPProfileResponse) data).getSuccess();
                    if (success == null) {
                        Intrinsics.throwNpe();
                    }

                    if (success) {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                // The provider branch requires a profile and throws a
                                // NullPointerException on a successful reply without one.
                                HPProfile profile = ((HPProfileResponse) data).getHpProfile();
                                if (profile == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onProfileResponse(profile);
                                return;
                            }
                        }
                    } else {
                        reference = this.viewReference;
                        if (reference != null) {
                            listener = reference.get();
                            if (listener != null) {
                                message = ((HPProfileResponse) data).getMessage();
                                if (message == null) {
                                    Intrinsics.throwNpe();
                                }

                                listener.onErrorResponse(message);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
