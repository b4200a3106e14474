/*
 * Converts date and time strings between fixed English-locale patterns: an ISO-like timestamp
 * becomes a short month-day-year label, a 24-hour clock time becomes 12-hour form, and a pair of
 * dotted month.day.year dates becomes an ordering code. Each method builds its own
 * SimpleDateFormat instances on every call, so no formatter state is shared between calls or
 * threads. Failures differ by method: the ISO conversion rethrows the parse error, the time
 * conversion returns an empty string, and the comparison returns a code.
 */
package app.ble.scan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DateFormatter {

    public static final DateFormatter INSTANCE=new DateFormatter();

    private DateFormatter(){}

    @NotNull
    public final String formatIsoDate(@NotNull String originalDate) {
        try {
            Intrinsics.checkNotNullParameter(originalDate, "originalDate");
            // Parsing stops after the seconds field, so trailing text such as fractional seconds
            // or a zone suffix is ignored. An unparseable start throws ParseException, which the
            // catch rethrows unchecked.
            SimpleDateFormat OLD_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat NEW_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            Date date = null;
            date = OLD_FORMAT.parse(originalDate);
            return NEW_FORMAT.format(date).toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    public final String formatTime24To12(String time24HourFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        try {
            // Example: 14:05 parses to that time on the epoch day and formats as 02:05 PM, while
            // 00:30 becomes 12:30 AM.
            Date dateObj = sdf.parse(time24HourFormat);
            SimpleDateFormat am12HourFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Intrinsics.checkNotNullExpressionValue(am12HourFormat.format(dateObj), "SimpleDateFormat(\"hh:mm ….ENGLISH).format(dateObj)");
            return am12HourFormat.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";

    }
    /*
 Compares date with surgeryDate: 1 if before, 2 if equal, 3 if after, -1 if parsing fails
 */
    public final int compareDates(String date,String surgeryDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy", Locale.ENGLISH);
        try {
            // Both strings must follow MM.dd.yyyy. A null or malformed value lands in the catch.
            Date date1 = dateFormat.parse(date);
            Date date2 = dateFormat.parse(surgeryDate);
            if (date1.before(date2)) {
                return 1;
            } else if (date1.equals(date2)) {
                return 2;
            } else if (date1.after(date2)) {
                return 3;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(...) as a terminal statement.
        throw (T) thrown;
    }

}
