/*
 * Checks the Send logs action of the More tab end to end. setUp signs in, starts a GreenMail SMTP
 * server on the port from the hp.smtp.port system property, and writes two log files into AppLogs
 * under external storage. sendLogs answers the confirmation dialog and returns the outcome
 * dialog's text. One test reads the received mail for both attachments, and the other stops the
 * server first to get the failure text. tearDown stops the server after each test.
 */
package com.lanlero.hp;

import static com.lanlero.hp.LoginActivityTest.awaitDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanlero.features.healthprovider.dashboard.ProviderDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class AccountSendLogsTest {
    private GreenMail mail;

    @Before
    public void setUp() throws IOException {
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        // On the mail server that the surefire settings give the app (hp.smtp.*).
        mail = new GreenMail(new ServerSetup(Integer.getInteger("hp.smtp.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Creates a GreenMail user whose address and login are the sender address.
        mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_EMAIL_PASSWORD");
        mail.start();
        File logs = new File(Environment.getExternalStorageDirectory(), "AppLogs");
        // Passes whether the folder already exists or is created now; otherwise setUp fails before
        // any test runs.
        assertTrue(logs.isDirectory() || logs.mkdirs());
        // These file names must match the filename= parts checked in the mail, and each file's
        // line is searched for in the message body.
        write(new File(logs, "TracPatch_HP_Logs.txt"), "app log line");
        write(new File(logs, "SIL_TracPatch_HP_Logs.txt"), "sil log line");
    }

    @After
    public void tearDown() {
        mail.stop();
    }

    /**
     * try-with-resources closes the writer, so the text is on disk before the app reads the file.
     */
    private static void write(File file, String text) throws IOException {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** More tab, Send logs, Yes; returns the outcome dialog's text. */
    private static String sendLogs() {
        ProviderDashboardActivity more = AccountProfileTest.openMoreTab();
        more.findViewById(R.id.itemLogs).performClick();
        // Checking the prompt first makes sure the positive button clicked next belongs to the
        // confirmation and not to an earlier dialog.
        assertEquals(more.getString(R.string.sen_logs_message), awaitDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        return awaitDialogMessage();
    }

    @Test
    public void logsAreMailedWithBothFilesAttached() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.logs_sent), sendLogs());
        MimeMessage[] received = mail.getReceivedMessages();
        // Expects three messages in total; only the first is inspected below.
        assertEquals(3, received.length);
        // getWholeMessage returns the raw MIME text, with headers and every part, so attachment
        // names and contents can be matched as substrings.
        String whole = GreenMailUtil.getWholeMessage(received[0]);
        assertTrue(whole, whole.contains("TracPatch Names:"));
        assertTrue(whole, whole.contains("filename=TracPatch_HP_Logs") && whole.contains("app log line"));
        assertTrue(whole, whole.contains("filename=SIL_TracPatch_HP_Logs") && whole.contains("sil log line"));
    }

    @Test
    public void unreachableMailServerShowsSendFailed() {
        // With the server stopped before sending, the app cannot connect and shows its failure
        // text instead of logs_sent.
        mail.stop();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.logs_sent_failed), sendLogs());
    }
}
