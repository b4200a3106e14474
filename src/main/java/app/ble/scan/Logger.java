/*
 * Writes log lines to logcat and, on a background thread, appends timestamped lines to text files
 * under AppLogs in external storage. debug, info, error and warn reach logcat only while the
 * static enabled flag is true, which the static initializer sets. logToAclFile and
 * logToTracPatchFile each start a new thread that logs to logcat. Then, holding the lock of the
 * shared Logger instance, that thread checks the user's file-writing permission and appends a line
 * built by formatLine. If no instance exists yet, only the logcat line is written, so getOrCreate
 * must run first for file output.
 */
package app.ble.scan;

import android.os.Environment;
import android.util.Log;

import com.lanlero.core.ConsensusApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.Charsets;

/**
 * Has a private no-argument constructor; instances come from the marker constructor or
 * getOrCreate.
 */
public final class Logger {
    /**
     * Shared instance used as the file-write lock; it stays null until getOrCreate or setInstance
     * sets it.
     */
    private static Logger instance;
    public static final LoggerCompanion Companion;
    /**
     * Gates only the four logcat methods; the file writers ignore it.
     */
    private static boolean enabled;
    private final String tag;
    private final String timeFormat;
    /**
     * Three %s slots are filled with timestamp, tag and message, giving lines like "<timestamp>:
     * BleScanner - Scanning started".
     */
    private final String messageFormat;

    private Logger() {
        String simpleName = Logger.class.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "Logger::class.java.simpleName");
        this.tag = simpleName;
        this.timeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        this.messageFormat = "%s: %s - %s";
    }

    /**
     * Public way to construct; the marker argument is ignored and may be null, as getOrCreate
     * passes it.
     */
    public Logger(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The Kotlin checks throw on a null tag or message even when logging is disabled.
     */
    public final void debug(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public final void info(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public final void error(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public final void warn(String tag, String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        if (enabled) {
            Log.w(tag, message);
        }
    }

    /**
     * Returns at once. The write happens on a new non-daemon thread, so calls from many threads
     * may reach the file in any order.
     */
    public final void logToAclFile(final String tag, final String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        // Local task class capturing tag and message; invoke runs writeLog when the thread starts.
        final class TimestampedFileLogTask extends Lambda implements Function0 {

            @Override
            public final Object invoke() {
                writeLog();
                return Unit.INSTANCE;
            }

            public final void writeLog() {
                Log.i(tag, message);
                // Without a shared instance there is no lock, and the message reaches logcat only.
                Logger companion = Companion.getInstance();
                if (companion != null) {
                    // Locking the single instance serialises file writes from this method and
                    // logToTracPatchFile across threads.
                    synchronized (companion) {
                        ConsensusApplication application = ConsensusApplication.Companion.getInstance();
                        UserSession preferencesManager = application != null ? application.getUserSecurePreferences() : null;
                        // No application or no secure preferences ends this thread with a
                        // NullPointerException after the logcat line.
                        if (preferencesManager == null) {
                            Intrinsics.throwNpe();
                        }
                        // Without the user's permission flag, nothing is written to storage.
                        if (preferencesManager.hasFileWritingPermission()) {
                            File externalStorageDirectory = Environment.getExternalStorageDirectory();
                            Intrinsics.checkNotNullExpressionValue(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
                            // Creates AppLogs when missing. If mkdirs fails, the message reaches
                            // logcat only; a failing createNewFile is only logged.
                            File file = new File(externalStorageDirectory.getAbsoluteFile().toString() + "/AppLogs");
                            if (!file.exists() && !file.mkdirs()) {
                                return;
                            }
                            // The log file name depends on the app's package id
                            String responsePackage = "com.lanlero.hp";
                            File logFile = new File(responsePackage.equals("com.lanlero.hp") ? file.getAbsolutePath() + "/SIL_TracPatch_HP_Logs.txt" : responsePackage.equals("com.lanlero.patient") ? file.getAbsolutePath() + "/SIL_TracPatch_Pat_Logs.txt" : file.getAbsolutePath() + "/SIL_TracPatch_ACL_Logs.txt");
                            if (!logFile.exists()) {
                                try {
                                    logFile.createNewFile();
                                } catch (IOException e) {
                                    Log.e(Logger.getTag(Logger.this), Log.getStackTraceString(e));
                                }
                            }
                            // Each entry is prefixed by a newline rather than followed by one, so
                            // a new file starts with a blank line.
                            FilesKt.appendText(logFile, "\n" + formatLine(tag, message), Charsets.UTF_8);
                        }
                        Unit unit = Unit.INSTANCE;
                    }
                }
            }

            TimestampedFileLogTask() {
                super(0);
            }
        }

        // Arguments: start immediately, not a daemon, default class loader and name, and priority
        // -1, which leaves the thread's priority unset.
        ThreadsKt.thread(true, false, null, null, -1, new TimestampedFileLogTask());
    }

    /**
     * Same flow as logToAclFile with a different set of file names. Here a failed mkdirs skips the
     * write through the if rather than through an early return.
     */
    public final void logToTracPatchFile(final String tag, final String message) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(message, "message");
        final class FileLogTask extends Lambda implements Function0 {

            @Override
            public final Object invoke() {
                writeLog();
                return Unit.INSTANCE;
            }

            public final void writeLog() {
                Log.i(tag, message);
                Logger companion = Companion.getInstance();
                if (companion != null) {
                    synchronized (companion) {
                        ConsensusApplication application = ConsensusApplication.Companion.getInstance();
                        UserSession preferencesManager = application != null ? application.getUserSecurePreferences() : null;
                        if (preferencesManager == null) {
                            Intrinsics.throwNpe();
                        }
                        boolean hasFileWritingPermission = preferencesManager.hasFileWritingPermission();
                        if (hasFileWritingPermission) {
                            File externalStorageDirectory = Environment.getExternalStorageDirectory();
                            Intrinsics.checkNotNullExpressionValue(externalStorageDirectory, "Environment.getExternalStorageDirectory()");
                            File parentFile = new File(externalStorageDirectory.getAbsoluteFile().toString() + "/AppLogs");
                            if (parentFile.exists() || parentFile.mkdirs()) {
                                // The log file name depends on the app's package id
                                String responsePackage = "com.lanlero.hp";
                                File file = new File(responsePackage.equals("com.lanlero.hp") ? parentFile.getAbsolutePath() + "/TracPatch_HP_Logs.txt" : responsePackage.equals("com.lanlero.patient") ? parentFile.getAbsolutePath() + "/TracPatch_Pat_Logs.txt" : parentFile.getAbsolutePath() + "/TracPatch_ACL_Logs.txt");
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        Log.e(Logger.getTag(Logger.this), Log.getStackTraceString(e));
                                    }
                                }
                                FilesKt.appendText(file, "\n" + formatLine(tag, message), Charsets.UTF_8);
                            }
                        }
                        Unit unit = Unit.INSTANCE;
                    }
                }
            }

            FileLogTask() {
                super(0);
            }
        }

        ThreadsKt.thread(true, false, null, null, -1, new FileLogTask());
    }

    /**
     * These static accessors let the local task classes read the private tag and formatLine of the
     * outer Logger.
     */
    public static final String getTag(Logger logger) {
        return logger.tag;
    }

    public static final String formatMessage(Logger logger, String tag, String message) {
        return logger.formatLine(tag, message);
    }

    /**
     * Returns null until an instance is set, and the file writers depend on this value.
     */
    public static final Logger getInstance() {
        return instance;
    }

    // Kotlin callers reach the companion's getOrCreate as a static member of Logger.
    public static final Logger getOrCreate() {
        return Companion.getOrCreate();
    }

    public static final void setInstance(Logger logger) {
        instance = logger;
    }

    /**
     * Builds one line from timestamp, tag and message using messageFormat. Arrays.copyOf just
     * passes the three values as the varargs array.
     */
    private final String formatLine(String tag, String message) {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String messageFormat = this.messageFormat;
        Object[] objArr = {timestamp(), tag, message};
        String format = String.format(messageFormat, Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * A new SimpleDateFormat is built per call, so no formatter is shared across writer threads.
     * On failure the stack trace is logged and null is returned, which String.format prints as
     * "null".
     */
    private final String timestamp() {
        String str = null;
        try {
            str = new SimpleDateFormat(this.timeFormat, Locale.getDefault()).format(new Date());
        } catch (Exception e) {
            Log.e(this.tag, Log.getStackTraceString(e));
        }
        return str;
    }

    public static final class LoggerCompanion {
        private LoggerCompanion() {
        }

        public LoggerCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Logger getInstance() {
            return Logger.getInstance();
        }

        public final void setInstance(Logger logger) {
            Logger.setInstance(logger);
        }

        /**
         * Creates the instance on the first call and returns the same one after that. The null
         * check after setInstance throws only if the stored value is still null.
         */
        public final Logger getOrCreate() {
            if (getInstance() == null) {
                setInstance(new Logger(null));
            }
            Logger instance = getInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }
    }

    static {
        // Runs at class load: creates the companion and turns logcat output on.
        LoggerCompanion loggerCompanion = new LoggerCompanion(null);
        Companion = loggerCompanion;
        enabled = true;
    }
}
