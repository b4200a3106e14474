/*
 * Background job that builds a diagnostic email from values in a shared UserSession plus an
 * optional error code, then sends two emails with log attachments and reports the outcome.
 * Companion.enqueueWork stores the session in a static field and puts the optional receiver and
 * message in the intent before queueing the job. onHandleWork reads those extras, runs sendEmail
 * and sends result code 1 or 2 to the receiver. Because the session is static, it must be stored
 * through enqueueWork before the job runs, or every session value in the email is null.
 */
package com.lanlero.shared.sendemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.util.Log;

import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.app.JobIntentService;
import app.ble.scan.UserSession;

public final class SendEmailIntentService extends JobIntentService {

    /**
     * Set in the static initializer; gives callers enqueueWork and the intent extra keys.
     */
    public static final Companion Companion;

    private final String tag = SendEmailIntentService.class.getSimpleName();
    /**
     * Taken from each job's intent; null when the caller passed no receiver, and then no result is
     * sent.
     */
    private ResultReceiver mResultReceiver;

    /**
     * Written by enqueueWork on the caller's thread and read by sendEmail on the worker. The
     * latest enqueue wins for all queued jobs.
     */
    private static UserSession secureSharedPreferencesManager;

    @Override
    public void onHandleWork(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Null when enqueueWork was given no message; sendEmail then builds the plain body without
        // error lines.
        String message = intent.getStringExtra( EMAIL_MESSAGE);
        this.mResultReceiver = (ResultReceiver) intent.getParcelableExtra(EMAIL_RECEIVER);
        Bundle bundle = new Bundle();
        // 1 means success and 2 means failure, matching EmailResultReceiver, which treats only 1
        // as sent. The bundle is always empty.
        if (this.sendEmail(message)) {
            if (this.mResultReceiver != null) {
                this.mResultReceiver.send(1, bundle);
            }
        } else if (this.mResultReceiver != null) {
            this.mResultReceiver.send(2, bundle);
        }
    }

    /**
     * Builds the body and sends both emails, returning false if any step throws. The errorCode
     * chooses the body: null, empty or any one- or two-character code other than "05" gives the
     * six-line body; "05" adds a fixed explanation; three or more characters add the message
     * looked up by FaultInformation.
     */
    private final boolean sendEmail(String errorCode) {

        Log.e(this.tag, "Email Task Started Intent Service");
        String city= null;
        String deviceName= null;
        String secondDeviceName = null;
        String firmwareVersion = null;

        // Each session value stays null when no session was stored; String.format prints null
        // arguments as "null".
        if(secureSharedPreferencesManager != null){
            city = secureSharedPreferencesManager.getPatientCity();
        }

        if(secureSharedPreferencesManager != null){
            firmwareVersion = secureSharedPreferencesManager.getTpFirmwareVersion();
        }

        if(secureSharedPreferencesManager != null){
            deviceName = secureSharedPreferencesManager.getTrackpatchOne();
        }

        if(secureSharedPreferencesManager != null){
            secondDeviceName = secureSharedPreferencesManager.getTrackpatchTwo();
        }

        // Fills the placeholders in template order: both device names, app version "1.0", firmware
        // version, release type "Production" and city.
        Object[] formatArgs = new Object[6];
        int argIndex = 0;
        Object arg;
        arg = deviceName;
        formatArgs[argIndex++] = arg;
        arg = secondDeviceName;
        formatArgs[argIndex++] = arg;
        formatArgs[argIndex++] = "1.0";
        formatArgs[argIndex++] = firmwareVersion;
        formatArgs[argIndex++] = "Production";
        arg = city;
        formatArgs[argIndex++] = arg;
        String message = String.format("TracPatch Names: %s and %s\nApp version: %s\nFirmware version: %s\nRelease type: %s\nCity: %s",formatArgs);

        if (errorCode != null) {
            // For example "1A3", at three characters, goes through the FaultInformation lookup,
            // while "12" matches neither branch and keeps the base body.
            if (errorCode.length() > 2) {
                FaultInformation faultInformation = new FaultInformation(errorCode);
                String template = "TracPatch Names: %s and %s\nApp version: %s\nFirmware version: %s\nRelease type: %s\nCity: %s\nError Code: %s\nError Message: %s";
                formatArgs = new Object[8];
                argIndex = 0;
                formatArgs[argIndex++] = deviceName;
                formatArgs[argIndex++] = secondDeviceName;
                formatArgs[argIndex++] = "1.0";
                formatArgs[argIndex++] = firmwareVersion;
                formatArgs[argIndex++] = "Production";
                formatArgs[argIndex++] = city;
                formatArgs[argIndex++] = errorCode;
                formatArgs[argIndex++] = faultInformation.getFaultMessage();
                message = String.format(template, formatArgs);
            } else if (errorCode.length() == 2 && Intrinsics.areEqual(errorCode, "05")) {
                String template = "TracPatch Names: %s and %s\nApp version: %s\nFirmware version: %s\nRelease type: %s\nCity: %s\nError Code: %s\nError Message: %s";
                formatArgs = new Object[8];
                argIndex = 0;
                formatArgs[argIndex++] = deviceName;
                formatArgs[argIndex++] = secondDeviceName;
                formatArgs[argIndex++] = "1.0";
                formatArgs[argIndex++] = firmwareVersion;
                formatArgs[argIndex++] = "Production";
                formatArgs[argIndex++] = city;
                formatArgs[argIndex++] = errorCode;
                formatArgs[argIndex++] = "Either TracPatch has not been activated or command was issued while a long-running session is in progress.";
                message = String.format(template, formatArgs);
            }
        }

        // Both senders use the same account; each gets its own attachment and recipient list
        // below.
        GMailSender sender = new GMailSender("sender@mail.example", "YOUR_EMAIL_PASSWORD");
        GMailSender sender1 = new GMailSender("sender@mail.example", "YOUR_EMAIL_PASSWORD");
        // Log directory under the external storage root; the attachment file names are appended to
        // its path.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/AppLogs");

        // Any exception from addAttachment or sendMail ends the method with false. If the first
        // email already went out and the second fails, the result still reports failure.
        try {
            // Attachments and recipients depend on the app flavour; unknown ids use the ACL setup
            String applicationId = "com.example.hp";
            // The id is fixed, so only the HP case runs. A default written first is still taken
            // only when no case label matches.
            switch (applicationId) {
                default:
                    sender.addAttachment(file.getAbsolutePath() + "/TracPatch_ACL_Logs.txt", "TracPatch_ACL_Logs");
                    sender1.addAttachment(file.getAbsolutePath() + "/SIL_TracPatch_ACL_Logs.txt", "SIL_TracPatch_ACL_Logs");
                    // Both comparisons are of constant strings that differ, so this condition is
                    // true and the wider recipient lists are used.
                    if (!Intrinsics.areEqual("Production", "Local") && !Intrinsics.areEqual("Production", "QA")) {
                        sender.sendMail("Android - ACL app- Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example,admin@corp.example");
                        sender1.sendMail("Android - ACL app- Logs - " + city, message, "sender@mail.example", "team@dev.example,admin@corp.example");
                    } else {
                        sender.sendMail("Android - ACL App - Logs - " + city, message, "sender@mail.example", "team@dev.example");
                        sender1.sendMail("Android - ACL App - Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example");
                    }
                    break;
                case "com.example.hp":
                    sender.addAttachment(file.getAbsolutePath() + "/TracPatch_HP_Logs.txt", "TracPatch_HP_Logs");
                    sender1.addAttachment(file.getAbsolutePath() + "/SIL_TracPatch_HP_Logs.txt", "SIL_TracPatch_HP_Logs");
                    if (!Intrinsics.areEqual("Production", "Local") && !Intrinsics.areEqual("Production", "QA")) {
                        sender.sendMail("Android - HP app- Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example,admin@corp.example");
                        sender1.sendMail("Android - HP app- Logs - " + city, message, "sender@mail.example", "team@dev.example,admin@corp.example");
                    } else {
                        sender.sendMail("Android - HP app- Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example");
                        sender1.sendMail("Android - HP app- Logs - " + city, message, "sender@mail.example", "team@dev.example");
                    }
                    break;
                case "com.example.patient":
                    sender.addAttachment(file.getAbsolutePath() + "/TracPatch_Pat_Logs.txt", "TracPatch_Pat_Logs");
                    sender1.addAttachment(file.getAbsolutePath() + "/SIL_TracPatch_Pat_Logs.txt", "SIL_TracPatch_Pat_Logs");
                    // "Production" equals "Production", so this condition is false and the else
                    // branch with the wider lists would run.
                    if (!Intrinsics.areEqual("Production", "UAT") && !Intrinsics.areEqual("Production", "Production")) {
                        sender.sendMail("Android - Pat app - Logs - " + city, message, "sender@mail.example", "service@lab.example,team@dev.example");
                        sender1.sendMail("Android - Pat app - Logs - " + city, message, "sender@mail.example", "team@dev.example");
                    } else {
                        sender.sendMail("Android - Pat app- Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example,admin@corp.example");
                        sender1.sendMail("Android - Pat app- Logs - " + city, message, "sender@mail.example", "team@dev.example,admin@corp.example");
                    }
            }
        } catch (Exception e) {
            // String.valueOf logs "null" when the exception has no message.
            Log.e(this.tag, String.valueOf(e.getMessage()));
            return false;
        }

        Log.e(this.tag, "Email Task Finished");
        return true;
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getEMAIL_RECEIVER() {
            return SendEmailIntentService.EMAIL_RECEIVER;
        }

        public final String getEMAIL_MESSAGE() {
            return SendEmailIntentService.EMAIL_MESSAGE;
        }

        /**
         * Stores the session before queueing so the worker can read it. The receiver and message
         * extras are added only when non-null, and every call queues under the same job id.
         */
        public final void enqueueWork(Context context, UserSession secureSharedPreferencesManager, EmailResultReceiver receiver, String message) {
            Intrinsics.checkParameterIsNotNull(context, "context");

            Intrinsics.checkParameterIsNotNull(secureSharedPreferencesManager, "secureSharedPreferencesManager");
            SendEmailIntentService.secureSharedPreferencesManager = secureSharedPreferencesManager;
            Intent workIntent = new Intent(context, SendEmailIntentService.class);
            if (receiver != null) {
                workIntent.putExtra(SendEmailIntentService.Companion.getEMAIL_RECEIVER(), (Parcelable) receiver);
            }

            if (message != null) {
                workIntent.putExtra(SendEmailIntentService.Companion.getEMAIL_MESSAGE(), message);
            }

            JobIntentService.enqueueWork(context, SendEmailIntentService.class, SendEmailIntentService.EMAIL_JOB_ID, workIntent);
        }
    }

    /**
     * The extra keys and job id are shared by enqueueWork, which writes the intent, and
     * onHandleWork, which reads it.
     */
    private static String EMAIL_MESSAGE = "message";

    private static  String EMAIL_RECEIVER = "receiver";

    private static int EMAIL_JOB_ID = 1001;
}
