package gallery;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keys that group photos by calendar unit for memories: equal keys mean the same year, month,
 * day, or day of the year.
 */
public class DateKeys {

    private final SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
    private final SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat monthDay = new SimpleDateFormat("MM-dd", Locale.US);

    public DateKeys(Context context) {
    }

    public String formatYear(long time) {
        return year.format(time);
    }

    public String formatMonth(long time) {
        return month.format(time);
    }

    public String formatDay(long time) {
        return day.format(time);
    }

    /** Month and day without the year ("03-05"): the same date in any year. */
    public String formatMonthDay(long time) {
        return monthDay.format(time);
    }
}
