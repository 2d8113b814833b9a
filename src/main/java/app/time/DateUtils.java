package app.time;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database stores them, "yyyy-MM-dd HH:mm:ss", and play times as "HH:mm:ss".
 */
public final class DateUtils {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String currentDateTime() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    // Today at midnight, so a comparison with it looks at the date only.
    public static String currentDateText() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 00:00:00";
    }

    // Null when the text is not a database date.
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // Seconds since the epoch as a database date.
    public static String formatDate(long seconds) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(seconds * 1000L));
    }

    // A database date for display, e.g. "March 5, 2024"; other text is returned as it is.
    public static String formatDate(String text) {
        Date date = parseDate(text);
        return date == null ? text : DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    // month 0 is January
    public static String monthName(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }

    public static String formatDuration(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // "HH:mm:ss", "mm:ss" or "ss" to milliseconds
    public static long parseDuration(String text) {
        long seconds = 0;
        for (String part : text.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000L;
    }
}
