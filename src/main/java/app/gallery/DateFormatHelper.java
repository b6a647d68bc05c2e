package app.gallery;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time texts of lists, the preview and memories, in the user's locale and 12/24-hour
 * setting.
 */
public class DateFormatHelper {

    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat shortDateFormat;
    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat dayFormat;
    private final SimpleDateFormat timeFormat;

    public DateFormatHelper(Context context) {
        Locale locale = Locale.getDefault();
        dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "yMMMd"), locale);
        shortDateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MMMd"), locale);
        monthFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "yMMMM"), locale);
        dayFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "EEEEMMMd"), locale);
        boolean hours24 = context != null && DateFormat.is24HourFormat(context);
        timeFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, hours24 ? "Hm" : "hma"), locale);
    }

    /** "Mar 5, 2024". */
    public String formatDate(long time) {
        return dateFormat.format(time);
    }

    /** End of a range: without the year when it is this year ("Mar 9"). */
    public String formatEndDate(long time) {
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == thisYear ? shortDateFormat.format(time) : dateFormat.format(time);
    }

    /** Weekday and date ("Tuesday, Mar 5"). */
    public String formatDayLabel(long time) {
        return dayFormat.format(time);
    }

    /** Title of a date section. */
    public String formatGroupDate(long time) {
        return dateFormat.format(time);
    }

    /** Month and year, as search suggestions offer dates ("March 2024"). */
    public String formatSearchDate(long time) {
        return monthFormat.format(time);
    }

    public String formatTime(long time) {
        return timeFormat.format(time);
    }
}
