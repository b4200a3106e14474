/*
 * Static helpers that format the current local time, reformat month-first date strings for
 * display, and turn such strings into Unix seconds in UTC. Each call builds its own
 * SimpleDateFormat, and no state is shared between calls.
 */
package app.ble.scan;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    public static final String currentDateTime() {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormatGmt.setTimeZone(TimeZone.getDefault()); // set to default
        Log.d("header", "" + dateFormatGmt.format(new Date()));

        return dateFormatGmt.format(new Date());
    }

    public static final String formatDisplayDate(String date) {
        // On any parse failure, including a null argument, the exception is swallowed and an empty
        // string is returned. Otherwise MM/dd/yyyy input becomes day, short English month name and
        // four-digit year.
        String formatedDate = "";
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            Date startDate = sourceFormat.parse(date);
            SimpleDateFormat date1format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            formatedDate = date1format.format(startDate);
        } catch (Exception exp) {
        }
        return String.valueOf(formatedDate);
    }


    public static final long toUnixSeconds(String serverDate) {
        long unixSeconds = 0;
        try {
            // A T separator becomes a space before parsing. parse reads from the start and ignores
            // trailing text, so only the leading MM/dd/yyyy part sets the result, taken as
            // midnight UTC.
            if (serverDate.contains("T")) {
                serverDate = serverDate.replace("T", " ");
            }

            SimpleDateFormat sourceFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            sourceFormat.setTimeZone(sourceFormat.getTimeZone());
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = sourceFormat.parse(serverDate);

            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("UTC"));
            c.setTime(date);
            long milis = c.getTimeInMillis();
            // Integer division truncates, so 1500 ms becomes 1 second. A ParseException leaves the
            // result at 0, while a null argument throws NullPointerException from contains, which
            // is not caught here.
            unixSeconds = milis / 1000;

        } catch (ParseException e) {
            Log.e("TimeUtility", "" + e.getMessage());
        }
        return unixSeconds;
    }

}
