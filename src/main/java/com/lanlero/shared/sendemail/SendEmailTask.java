/*
 * Builds the status text from UserSession in doInBackground, attaches the two log files from the
 * AppLogs folder and sends everything through GMailSender. Any exception is logged and turns into
 * false. onPostExecute then passes the result to the listener on the main thread.
 */
package com.lanlero.shared.sendemail;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import app.ble.scan.UserSession;

/**
 * Sends the status text (patch names, app version, firmware, release type, city) with both log
 * files attached, off the main thread, and reports the outcome to the listener.
 */
public final class SendEmailTask extends AsyncTask<Void, Void, Boolean> {
    private final String tag = SendEmailTask.class.getSimpleName();
    private final UserSession secureSharedPreferencesManager;
    private final SendEmailTaskListener listener;

    public SendEmailTask(UserSession secureSharedPreferencesManager, SendEmailTaskListener listener) {
        this.secureSharedPreferencesManager = secureSharedPreferencesManager;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Read once and used both in the body and at the end of the subject.
        String city = secureSharedPreferencesManager.getPatientCity();
        // The app version and release type are fixed text, not read from the build.
        String message = String.format("TracPatch Names: %s and %s\nApp version: %s\nFirmware version: %s\nRelease type: %s\nCity: %s",
                secureSharedPreferencesManager.getTrackpatchOne(), secureSharedPreferencesManager.getTrackpatchTwo(), "1.0",
                secureSharedPreferencesManager.getTpFirmwareVersion(), "Production", city);
        // Both attachments are looked up in AppLogs under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/AppLogs");
        GMailSender sender = new GMailSender("sender@mail.example", "YOUR_EMAIL_PASSWORD");
        try {
            sender.addAttachment(file.getAbsolutePath() + "/TracPatch_HP_Logs.txt", "TracPatch_HP_Logs");
            sender.addAttachment(file.getAbsolutePath() + "/SIL_TracPatch_HP_Logs.txt", "SIL_TracPatch_HP_Logs");
            sender.sendMail("Android - HP app- Logs - " + city, message, "sender@mail.example", "team@dev.example,service@lab.example,admin@corp.example");
        } catch (Exception e) {
            // String.valueOf logs "null" when the exception carries no message.
            Log.e(tag, String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        listener.onEmailSent(sent);
    }
}
