/*
 * Tests the file logger and the log-clearing worker together. Lines are written through Logger
 * under a chosen default time zone. The worker is then enqueued on the app's WorkManager and
 * polled until it finishes, and the file contents are checked. The file-writing flag in the user
 * preferences controls both whether lines are written and whether the worker succeeds. The helpers
 * change the default zone, and restoreZone puts it back after each test.
 */
package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.shared.services.ClearLogsWorkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import app.ble.scan.Logger;

/**
 * File logging and its retention job. The job runs through the app's own WorkManager (work-testing's
 * driver is not served). A line's age is made by the wall clock: local time at UTC-12 reads 26 h
 * behind local time at UTC+14, so a line that Logger stamps at UTC-12 is over a day old for a worker
 * that runs at UTC+14.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscLogRetentionTest {
    /**
     * The POSIX-style Etc zones invert the sign, so Etc/GMT+12 is UTC-12 and Etc/GMT-14 is UTC+14.
     */
    private static final TimeZone UTC_MINUS_12 = TimeZone.getTimeZone("Etc/GMT+12");
    private static final TimeZone UTC_PLUS_14 = TimeZone.getTimeZone("Etc/GMT-14");
    /**
     * Captured when each test instance is created, before any helper changes it, so restoreZone
     * can put back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final ConsensusApplication app = ConsensusApplication.getInstance();
    /**
     * The file the logger appends to; the tests read it directly to see which lines survive.
     */
    private final File logFile = new File(Environment.getExternalStorageDirectory(), "AppLogs/TracPatch_HP_Logs.txt");

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String logText() {
        try {
            // A missing file reads as empty text, so contains checks simply fail instead of
            // throwing.
            return logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void logAt(TimeZone at, String tag, String message) {
        TimeZone.setDefault(at);
        Logger.getOrCreate().logToTracPatchFile(tag, message);
        // The write may finish after logToTracPatchFile returns, so the helper waits until the
        // "tag - message" form appears in the file.
        TestBackend.await(() -> logText().contains(tag + " - " + message));
    }

    private WorkInfo.State runWorker() {
        // The worker always runs at UTC+14. A line stamped at UTC-12 then looks 26 hours old, and
        // a line stamped at UTC+14 looks fresh.
        TimeZone.setDefault(UTC_PLUS_14);
        WorkManager workManager = WorkManager.getInstance(app);
        OneTimeWorkRequest request = OneTimeWorkRequest.from(ClearLogsWorkManager.class);
        workManager.enqueue(request);
        AtomicReference<WorkInfo.State> state = new AtomicReference<>();
        // Polls the request's WorkInfo until it reaches a finished state (succeeded, failed or
        // cancelled). A failed future lookup is turned into an assertion error.
        TestBackend.await(() -> {
            try {
                state.set(workManager.getWorkInfoById(request.getId()).get().getState());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return state.get().isFinished();
        });
        return state.get();
    }

    @Test
    public void appSchedulesTheJobThatKeepsOnlyTheLastDayOfLoggedLines() throws Exception {
        // Exactly one unique work named ClearLogsWorkManager must already exist, so the app
        // schedules the job itself at startup.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("ClearLogsWorkManager").get().size());
        // The flag must be on, or the logger writes nothing for the worker to trim.
        app.getUserSecurePreferences().setFileWritingPermission(true);
        logAt(UTC_MINUS_12, "Scan", "line of yesterday");
        logAt(UTC_PLUS_14, "Scan", "line of today");

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
        assertTrue(logText().contains("Scan - line of today"));
        assertFalse(logText().contains("Scan - line of yesterday"));
    }

    @Test
    public void withoutTheFileFlagTheWorkerFailsAndLeavesTheFile() {
        app.getUserSecurePreferences().setFileWritingPermission(true);
        logAt(UTC_MINUS_12, "Scan", "old line kept");
        // The flag is cleared only after the line is written, so the worker alone sees it off. It
        // then fails without touching the file.
        app.getUserSecurePreferences().setFileWritingPermission(false);

        assertEquals(WorkInfo.State.FAILED, runWorker());
        assertTrue(logText().contains("Scan - old line kept"));
    }

    @Test
    public void aMissingLogFileCountsAsSuccess() {
        app.getUserSecurePreferences().setFileWritingPermission(true);
        // The test relies on no earlier test in this class leaving a log file behind.
        assertFalse(logFile.exists());
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker());
    }
}
