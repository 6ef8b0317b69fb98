package plus.stream.footballtip.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Reads date in the from pattern and writes it in the to pattern; null when it does not parse.
     * utc[0] true reads the date as UTC and writes it in the device time zone.
     */
    public static String convertDateFormat(String date, String from, String to, boolean... utc) {
        try {
            // A new format on every call, because SimpleDateFormat instances are not thread-safe.
            SimpleDateFormat in = new SimpleDateFormat(from, Locale.US);
            SimpleDateFormat out = new SimpleDateFormat(to, Locale.US);
            // Without utc, both formats use the device zone and the time is copied unchanged.
            if (utc.length > 0 && utc[0]) in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(in.parse(date));
        } catch (Exception e) {
            return null;
        }
    }

    public static Date addYearsToStartOfDay(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Years are added before the time is cleared. 29 Feb plus one year becomes 28 Feb.
        calendar.add(Calendar.YEAR, years);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date parseDate(String date, String pattern) {
        try {
            // Lenient by default: 2020-13-01 with yyyy-MM-dd rolls over to 2021-01-01 instead of
            // failing.
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for a null date, so a date that did not parse shows as no text.
     */
    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String getCurrentDate() {
        return formatDate(new Date(), "yyyy-MM-dd");
    }

    /**
     * Compares one Calendar field (e.g. Calendar.YEAR) of two dates: -1, 0 or 1.
     */
    public static int compareFields(Date first, Date second, int field) {
        Calendar one = Calendar.getInstance();
        one.setTime(first);
        Calendar two = Calendar.getInstance();
        two.setTime(second);
        // Only this field is compared. With DAY_OF_YEAR, 1 Jan of two different years compare
        // equal.
        return Integer.compare(one.get(field), two.get(field));
    }

    /**
     * Compares the calendar days of two dates: -1, 0 or 1. A null date comes before any day.
     */
    public static int compareDays(Date first, Date second) {
        // Two null dates count as the same day.
        if (first == null || second == null) return first == second ? 0 : (first == null ? -1 : 1);
        int years = compareFields(first, second, Calendar.YEAR);
        return years != 0 ? years : compareFields(first, second, Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares two dates written in pattern (yyyy-MM-dd HH:mm:ss when null): -1, 0 or 1. A date
     * that does not parse comes first.
     */
    public static int compareDates(String first, String second, String pattern) {
        if (pattern == null) pattern = "yyyy-MM-dd HH:mm:ss";
        Date one = parseDate(first, pattern);
        Date two = parseDate(second, pattern);
        if (one == null || two == null) return one == two ? 0 : (one == null ? -1 : 1);
        return Integer.signum(one.compareTo(two));
    }

    /**
     * The day the given number of days from today, as yyyy-MM-dd.
     */
    public static String getDateOffsetDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls the year too: 31 Dec plus 1 is 1 Jan of the next year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return formatDate(calendar.getTime(), "yyyy-MM-dd");
    }

    public static String formatCurrentDate(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String getCurrentDateTime() {
        return formatCurrentDate("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Monday and Sunday of the week offset weeks from the current one (0 this week, -1 last week).
     */
    public static Date[] getWeekRange(int offset) {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Monday (2) gives (2+5)%7 = 0, and Sunday
        // (1) gives 6.
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The time of day is kept, so both dates carry the current clock time, not midnight.
        calendar.add(Calendar.DAY_OF_YEAR, 7 * offset - daysFromMonday);
        Date monday = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        return new Date[]{monday, calendar.getTime()};
    }

    /**
     * Writes a date back in its own pattern, read as UTC when utc[0] is true, so it comes out in
     * the device time zone; null when it does not parse.
     */
    public static String adjustTimezone(String date, String pattern, boolean... utc) {
        return convertDateFormat(date, pattern, pattern, utc);
    }
}
