package app.gallery;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Texts for times, dates and sizes in the user's locale.
 */
public class TextFormatter {

    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    /** Month and day of the festivals memories are made for (Jan 1, Feb 14, Oct 31, Dec 24, 25, 31). */
    private static final int[][] FESTIVALS = {
            {Calendar.JANUARY, 1}, {Calendar.FEBRUARY, 14}, {Calendar.OCTOBER, 31},
            {Calendar.DECEMBER, 24}, {Calendar.DECEMBER, 25}, {Calendar.DECEMBER, 31}};

    private TextFormatter() {
    }

    /** Forgets the formats, so the next call takes those of the current locale. */
    public static synchronized void refresh() {
        dateFormat = null;
        timeFormat = null;
    }

    private static synchronized DateFormat dateFormat() {
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        }
        return dateFormat;
    }

    private static synchronized DateFormat timeFormat() {
        if (timeFormat == null) {
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        }
        return timeFormat;
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, (ms + 500) / 1000);
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static String formatDate(long time) {
        DateFormat format = dateFormat();
        synchronized (format) {
            return format.format(time);
        }
    }

    public static String formatTime(long time) {
        DateFormat format = timeFormat();
        synchronized (format) {
            return format.format(time);
        }
    }

    /** Bytes as "512 B", "1.5 KB", "2.3 MB", "1.1 GB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /** The time falls on a festival day. */
    public static boolean isDateMatch(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        for (int[] festival : FESTIVALS) {
            if (festival[0] == month && festival[1] == day) {
                return true;
            }
        }
        return false;
    }

    /** The time is a real past date: after 1990 and not in the future. */
    public static boolean isTimeMatch(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1990, Calendar.JANUARY, 1, 0, 0, 0);
        return time >= calendar.getTimeInMillis() && time <= System.currentTimeMillis();
    }
}
