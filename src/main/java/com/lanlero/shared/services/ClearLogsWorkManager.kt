package com.lanlero.shared.services

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lanlero.core.ConsensusApplication
import com.lanlero.hp.BuildConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Background job that trims the device log file so only lines stamped within the last 24 hours
 * remain.
 */
class ClearLogsWorkManager(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    private val tag = ClearLogsWorkManager::class.java.simpleName

    /**
     * Returns failure only when file-writing permission is missing. A missing log file still
     * counts as success.
     */
    override fun doWork(): Result {
        val sdCard =
            File(Environment.getExternalStorageDirectory().absoluteFile.toString() + "/AppLogs")

        val app = ConsensusApplication.getInstance()!!
        if (!app.userSecurePreferences.hasFileWritingPermission()) {
            Log.i(tag, "Access Permission Denied for now...")
            return Result.failure()
        }

        val deviceLogFileName =
            when (BuildConfig.APPLICATION_ID) {
                "com.lanlero.patient" -> sdCard.absolutePath + "/TracPatch_Pat_Logs.txt"
                "com.lanlero.hp" -> sdCard.absolutePath + "/TracPatch_HP_Logs.txt"
                else -> sdCard.absolutePath + "/TracPatch_ACL_Logs.txt"
            }

        val inputFile = File(deviceLogFileName)
        if (inputFile.exists()) {
            copyRecentLines(deviceLogFileName)
        }
        return Result.success()
    }

    private fun copyRecentLines(path: String) {
        fun isWithinLastDay(timestampString: String): Boolean {
            return try {
                // date 24 hours before now
                val calendar = Calendar.getInstance()
                // The cutoff is recomputed on each call, so it is 24 hours before the moment each
                // line is checked.
                calendar.add(Calendar.HOUR_OF_DAY, -24)
                val dayAgoDate = calendar.time

                // Parsing the input timestamp string back to a Date object
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                val oldDate = simpleDateFormat.parse(timestampString)

                // Checking if the old date is after the cutoff date
                oldDate.after(dayAgoDate)
            } catch (e: Exception) {
                // Handle any parsing exceptions here
                Log.e(tag, Log.getStackTraceString(e))
                false // Return false if there's an error in parsing
            }
        }

        try {

            val file = File(path)
            // The whole file is read into memory first, because the file is deleted before the
            // kept lines are written back.
            val text = file.useLines { it.toList() }

            file.exists()
            // The file is deleted and written again with the recent lines only
            if (file.deleteRecursively()) {
                for (line in text) {
                    // A line with no parsable prefix, an empty line or a short line fails to parse
                    // and is dropped.
                    val timestamp = line.take(22) // Timestamp prefix of the line
                    if (timestamp.isNotEmpty() && isWithinLastDay(timestamp)) {
                        // If the timestamp is within the last day, append the line to the file
                        file.appendText("\n$line")
                    }
                }
            }
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

}
