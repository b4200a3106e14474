/*
 * Sends the stored Firebase token to the server's set-device-token endpoint as a background
 * IntentService job. Each handled intent first checks the network. With no connection it clears
 * the registered flag; with one, it sends the request only if the session says the token is not
 * yet registered. The response handler sets the flag after a successful reply, so later intents
 * skip the call, while an error leaves it unset for another try. The session is taken from the
 * application once, in the constructor, and shared with the handler through static accessors.
 */
package com.lanlero.shared.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.models.CommonAPIResponse;

import java.util.HashMap;
import java.util.Map;

import app.ble.scan.ApiClient;
import app.ble.scan.ApiConfig;
import app.ble.scan.ApiRequest;
import app.ble.scan.DeviceUtils;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.ble.scan.NetworkUtil;
import app.ble.scan.UserSession;
import app.ble.scan.RequestSender;
import kotlin.Unit;
import app.ble.scan.VolleyErrorHelper;

public final class FireBaseKeyRegistrationService extends IntentService {
    private final String tag = FireBaseKeyRegistrationService.class.getSimpleName();

    /**
     * Read from the application at construction, so a missing application instance makes creating
     * the service throw.
     */
    private final UserSession session;

    public FireBaseKeyRegistrationService() {
        super("FireBaseKeyRegistrationService");
        ConsensusApplication application = ConsensusApplication.Companion.getInstance();
        if (application == null) {
            Intrinsics.throwNpe();
        }
        this.session = application.getUserSecurePreferences();
    }

    /**
     * These static accessors let the local ResponseHandler class read the enclosing service's
     * private tag and session.
     */
    public static final String getTag(FireBaseKeyRegistrationService service) {
        return service.tag;
    }

    public static final UserSession getSession(FireBaseKeyRegistrationService service) {
        return service.session;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fresh sender is built for each intent, even when no request ends up being sent.
        RequestSender requestSender = new RequestSender(new ApiClient());
        if (NetworkUtil.INSTANCE.isNetworkAvailable(this)) {
            UserSession preferencesManager = this.session;

            // Adapts the three-argument Kotlin callback (task id, result, error) to onResult;
            // super(3) declares that arity.
            final class ResponseHandler extends Lambda implements Function3 {
                public final void onResult(int taskId, Object result, VolleyErrorHelper error) {
                    if (error != null) {
                        Log.e(FireBaseKeyRegistrationService.getTag(FireBaseKeyRegistrationService.this), error.getErrorMessage());
                    } else if (result != null) {
                        CommonAPIResponse fcmversationRegisterFcm = (CommonAPIResponse) result;
                        Log.e(FireBaseKeyRegistrationService.getTag(FireBaseKeyRegistrationService.this), fcmversationRegisterFcm.getMessage());
                        FireBaseKeyRegistrationService.getSession(FireBaseKeyRegistrationService.this).setFcmTokenRegistered(true);
                    }


                }

                ResponseHandler() {
                    super(3);
                }

                @Override
                public Object invoke(Object o, Object o1, Object o2) {
                    // The task id arrives boxed and is unboxed through Number, and the error is
                    // cast, so any other type there throws ClassCastException.
                    onResult(((Number)o).intValue(), o1, (VolleyErrorHelper)o2);
                    return Unit.INSTANCE;
                }
            }


            if (!preferencesManager.isFcmTokenRegistered()) {
                requestSender.sendRequest(buildRequest(), (ResponseHandler) new ResponseHandler());
            }
            return;
        }
        // Forcing the flag to false means the next intent that has a connection resends the token,
        // even if it had already been registered.
        this.session.setFcmTokenRegistered(false);
    }

    private final ApiRequest buildRequest() {
        // The request is built from the session's patient id and token plus this device's id. The
        // device-type and member-type fields are both sent as the string "2".
        int patientId = this.session.getPatientId();
        String fcmToken = this.session.getFcmToken();
        String deviceId = DeviceUtils.getDeviceId(this);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setMethodType(1);
        apiRequest.setMethodUrl(ApiConfig.SetDeviceTokenApi.INSTANCE.getUrl());
        apiRequest.setRequestCode(ApiConfig.SetDeviceTokenApi.INSTANCE.getRequestCode());
        Map<String, String> parameters = new HashMap<>();
        parameters.put(ApiConfig.SetDeviceTokenApi.INSTANCE.getIdKey(), String.valueOf(patientId));
        parameters.put(ApiConfig.SetDeviceTokenApi.INSTANCE.getDeviceTokenKey(), fcmToken);
        parameters.put(ApiConfig.SetDeviceTokenApi.INSTANCE.getDeviceTypeKey(), String.valueOf(2));
        parameters.put(ApiConfig.SetDeviceTokenApi.INSTANCE.getDeviceUuidKey(), deviceId);
        parameters.put(ApiConfig.SetDeviceTokenApi.INSTANCE.getMemberTypeKey(), String.valueOf(2));
        apiRequest.setParameters(parameters);
        String requestTag = this.tag;
        // The class's simple name is checked for null and then used as the request tag.
        Intrinsics.checkExpressionValueIsNotNull(requestTag, "tag");
        apiRequest.setRequestTag(requestTag);
        return apiRequest;
    }
}
