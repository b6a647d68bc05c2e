package app.gallery;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date texts of memories and album ranges, in the user's locale.
 */
public class DateUtils {

    private DateUtils() {
    }

    /** The time in the given SimpleDateFormat pattern. */
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time);
    }

    private static String best(long time, String skeleton) {
        return format(time, DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton));
    }

    /** The month's name ("March"). */
    public static String formatDate(long time) {
        return best(time, "LLLL");
    }

    /** Day and month ("Mar 5"). */
    public static String formatShortDate(long time) {
        return best(time, "MMMd");
    }

    /** Full date ("March 5, 2024"). */
    public static String formatFullDate(long time) {
        return best(time, "yMMMMd");
    }
}
