/*
 * Runnable that builds and sends the same two diagnostic emails as SendEmailIntentService, but
 * takes the UserSession and error code through its constructor instead of a static field and
 * intent extras. run calls sendEmail with the stored code and ignores its boolean result, so
 * success or failure shows only in the log. The caller decides which thread runs it.
 */
package com.lanlero.shared.sendemail;

import android.os.Environment;
import android.util.Log;

import com.lanlero.bleservice.blewrapper.getfault.FaultInformation;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import app.ble.scan.UserSession;

public final class SendEmailRunnableThread implements Runnable {

    /**
     * Simple class name used as the log tag; set in the constructor.
     */
    private final String tag;

    @Override
    public void run() {
        // The result is discarded; nothing is reported back to the caller.
        this.sendEmail(this.params);
    }


    /**
     * The body depends on errorCode: null, empty or a one- or two-character code other than "05"
     * gives the six-line body, "05" adds a fixed explanation, and three or more characters add the
     * text from FaultInformation. Returns false if building the attachments or sending throws.
     */
    private final boolean sendEmail(String errorCode) {

        Log.e(this.tag, "Email Task Started Intent Service");

        String city= null;
        String deviceName= null;
        String secondDeviceName = null;
        String firmwareVersion = null;

        // The constructor rejects a null session, so these checks always pass here; the individual
        // values can still be null and then print as "null".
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

        // Arguments are in template order: both device names, app version "1.0", firmware version,
        // release type "Production" and city.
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
            // For example "1A3" goes through the FaultInformation lookup, while "12" matches
            // neither branch and keeps the six-line body.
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

        // Two senders on the same account; each gets its own attachment and recipients below.
        GMailSender sender = new GMailSender("sender@mail.example", "YOUR_EMAIL_PASSWORD");
        GMailSender sender1 = new GMailSender("sender@mail.example", "YOUR_EMAIL_PASSWORD");
        // Attachment paths are built under this directory at the external storage root.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/AppLogs");

        // Any exception from adding attachments or sending returns false, even when the first
        // email has already gone out.
        try {
            // Attachments and recipients depend on the app flavour; unknown ids use the ACL setup
            String hpApplicationType = "com.example.hp";
            // The value is fixed, so only the HP case runs; the default is taken only when no
            // label matches, whatever its position.
            switch (hpApplicationType) {
                default:
                    sender.addAttachment(file.getAbsolutePath() + "/TracPatch_ACL_Logs.txt", "TracPatch_ACL_Logs");
                    sender1.addAttachment(file.getAbsolutePath() + "/SIL_TracPatch_ACL_Logs.txt", "SIL_TracPatch_ACL_Logs");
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
                    // Both comparisons are of differing constant strings, so the condition is true
                    // and the first, wider recipient lists are used.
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
                    // branch applies.
                    if (!Intrinsics.areEqual("Production", "UAT") && !Intrinsics.areEqual("Production", "Production")) {
                        sender.sendMail("Android - Pat app - Logs - " + city, message, "sender@mail.example", "service@lab.example,team@dev.example");
                        sender1.sendMail("Android - Pat app - Logs - " + city, message, "sender@mail.example", "team@dev.example");
                    } else {
                        sender.sendMail("Android - Pat app- Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example,admin@corp.example");
                        sender1.sendMail("Android - Pat app- Logs - " + city, message, "sender@mail.example", "team@dev.example,admin@corp.example");
                    }
            }
        } catch (Exception e) {
            // String.valueOf turns a missing exception message into "null" for the log.
            Log.e(this.tag, String.valueOf(e.getMessage()));
            return false;
        }

        Log.e(this.tag, "Email Task Finished");
        return true;
    }

    /**
     * Error code passed to sendEmail on each run; may be null, which gives the base body.
     */
    private final String params;
    private final UserSession secureSharedPreferencesManager;

    /**
     * Rejects a null session through the Kotlin runtime check. params may be null and is stored as
     * given.
     */
    public SendEmailRunnableThread(UserSession secureSharedPreferencesManager, String params) {
        Intrinsics.checkParameterIsNotNull(secureSharedPreferencesManager, "secureSharedPreferencesManager");
        this.secureSharedPreferencesManager = secureSharedPreferencesManager;
        this.params = params;
        this.tag = SendEmailRunnableThread.class.getSimpleName();
    }
}
