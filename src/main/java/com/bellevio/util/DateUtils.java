package com.bellevio.util;

import com.bellevio.WPConfig;
import com.bellevio.enums.TimeUnitEnum;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers shared by the screens. Three text forms are used:
 * - "MM/dd/yyyy" (and "MM/dd/yyyy hh:mm a" with a time) is what the server sends and takes,
 * - "dd-MM-yyyy" is the "hyphenated" date the screens pass to each other as the "date" extra,
 * - "MMM dd, yyyy" is what the member sees.
 * Every conversion works in {@link #timeZone}, the member's time zone.
 */
public final class DateUtils {

    /**
     * Server date, e.g. "03/05/2024".
     */
    public static final String SERVER_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Server date and time, e.g. "03/05/2024 02:07 PM" (appointment start times).
     */
    public static final String SERVER_DATE_TIME_FORMAT = "MM/dd/yyyy hh:mm a";
    /**
     * Date passed between screens, e.g. "05-03-2024".
     */
    public static final String HYPHENATED_DATE_FORMAT = "dd-MM-yyyy";
    /**
     * Date shown to the member, e.g. "Mar 05, 2024".
     */
    public static final String DISPLAY_DATE_FORMAT = "MMM dd, yyyy";
    /**
     * Time shown to the member, e.g. "02:07 PM".
     */
    public static final String DISPLAY_TIME_FORMAT = "hh:mm a";

    /**
     * Time parts a date-time value may carry after its date, tried in this order: the zoned form
     * WPUtil.publishEventToPubSub writes, the 12-hour form of appointments, then the 24-hour
     * forms with and without seconds.
     */
    private static final String[] TIME_SUFFIXES = {" hh:mm a Z", " hh:mm a", " HH:mm:ss", " HH:mm"};

    /**
     * The time zone every conversion here uses. It starts as the member's zone; like
     * WPConfig.MEMBER_TIMEZONE it is not final, so it can be changed at run time.
     */
    public static TimeZone timeZone = WPConfig.MEMBER_TIMEZONE;

    private DateUtils() {

    }

    /**
     * Returns a new Date for the current moment, so callers may change it freely.
     */
    public static Date getCurrentDate() {
        return Calendar.getInstance(timeZone).getTime();
    }

    /**
     * Returns a parser/formatter for the pattern in {@link #timeZone}. A null pattern gives the
     * server's date and time form "MM/dd/yyyy hh:mm a".
     */
    public static SimpleDateFormat getDateParser(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern != null ? pattern : SERVER_DATE_TIME_FORMAT);
        sdf.setTimeZone(timeZone);
        return sdf;
    }

    /**
     * Parses a server date "MM/dd/yyyy" (e.g. a date of birth) to midnight of that day.
     */
    public static Date getDate(String dateStr) throws ParseException {
        return getDate(dateStr, SERVER_DATE_FORMAT);
    }

    /**
     * Parses dateStr with the given pattern. A null pattern means "MM/dd/yyyy".
     */
    public static Date getDate(String dateStr, String pattern) throws ParseException {
        if (dateStr == null) {
            throw new ParseException("No date to parse", 0);
        }
        return getDateParser(pattern != null ? pattern : SERVER_DATE_FORMAT).parse(dateStr.trim());
    }

    /**
     * Formats the date with the given pattern; a null date gives null.
     */
    public static String getFormattedDateString(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return getDateParser(pattern).format(date);
    }

    /**
     * Rewrites a date text from one pattern to another, e.g. ("MM/dd/yyyy", "MMM dd",
     * "03/05/2024") gives "Mar 05". A null fromFormat means the hyphenated "dd-MM-yyyy" the screens
     * pass around and a null toFormat the server's "MM/dd/yyyy", so (null, null, "05-03-2024")
     * gives "03/05/2024". A value that does not parse is returned unchanged.
     */
    public static String getFormatConverted(String fromFormat, String toFormat, String dateStr) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return dateStr;
        }
        Date date = parse(dateStr, fromFormat != null ? fromFormat : HYPHENATED_DATE_FORMAT);
        if (date == null) {
            return dateStr;
        }
        return getDateParser(toFormat != null ? toFormat : SERVER_DATE_FORMAT).format(date);
    }

    /**
     * Server date "MM/dd/yyyy" to "MMM dd, yyyy". hasTime tells that the value carries a time
     * after the date (e.g. "03/05/2024 02:07 PM"); the time may move the day when it holds a zone
     * offset, and is not shown. A value that does not parse is returned unchanged.
     */
    public static String getMMMddyyyyDateString(String dateStr, boolean hasTime) {
        return convert(dateStr, SERVER_DATE_FORMAT, hasTime, DISPLAY_DATE_FORMAT);
    }

    /**
     * Hyphenated "dd-MM-yyyy" to "MMM dd, yyyy", e.g. "05-03-2024" gives "Mar 05, 2024". hasTime as
     * in {@link #getMMMddyyyyDateString(String, boolean)}.
     */
    public static String getMMMddyyyyFromHyphenatedDateString(String dateStr, boolean hasTime) {
        return convert(dateStr, HYPHENATED_DATE_FORMAT, hasTime, DISPLAY_DATE_FORMAT);
    }

    /**
     * "MMM dd, yyyy" (a date label) to the hyphenated "dd-MM-yyyy", e.g. "Mar 05, 2024" gives
     * "05-03-2024". hasTime as in {@link #getMMMddyyyyDateString(String, boolean)}.
     */
    public static String getHyphenatedDateFromMMMddyyyyString(String dateStr, boolean hasTime) {
        return convert(dateStr, DISPLAY_DATE_FORMAT, hasTime, HYPHENATED_DATE_FORMAT);
    }

    /**
     * The day of the date as "dd-MM-yyyy".
     */
    public static String getHyphenatedDateString(Date date) {
        return getFormattedDateString(date, HYPHENATED_DATE_FORMAT);
    }

    /**
     * The day of the date as the server's "MM/dd/yyyy".
     */
    public static String getStringDate(Date date) {
        return getFormattedDateString(date, SERVER_DATE_FORMAT);
    }

    /**
     * The time of a server date-time, e.g. "03/05/2024 02:07 PM" gives "02:07 PM". A value without
     * a readable time is returned unchanged.
     */
    public static String getTime(String dateTimeStr) {
        if (dateTimeStr == null) {
            return null;
        }
        Date date = null;
        for (String timeSuffix : TIME_SUFFIXES) {
            date = date != null ? date : parse(dateTimeStr.trim(), SERVER_DATE_FORMAT + timeSuffix);
        }
        if (date == null) {
            return dateTimeStr;
        }
        return getDateParser(DISPLAY_TIME_FORMAT).format(date);
    }

    /**
     * The 12-hour clock hour of a 0-23 hour, so 0 becomes 12 and 14 becomes 2.
     */
    public static int to12Hour(int hour) {
        return hour % 12 == 0 ? 12 : hour % 12;
    }

    /**
     * The date moved by a number of days (negative goes back), keeping the time of day.
     */
    public static Date getNextDate(Date date, int days) {
        return getNextDate(date, days, TimeUnitEnum.DAYS);
    }

    /**
     * The date moved by amount of the given unit (negative goes back), on the calendar of
     * {@link #timeZone}. A null unit counts days.
     */
    public static Date getNextDate(Date date, int amount, TimeUnitEnum unit) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        calendar.add(getCalendarField(unit), amount);
        return calendar.getTime();
    }

    /**
     * Days from startDate to endDate, with the fraction of a day (e.g. 4.6), plus offsetDays
     * (1 counts both end days). Negative when endDate is before startDate.
     */
    public static double getDateDifferenceInDays(Date startDate, Date endDate, int offsetDays) {
        double millisPerDay = 24d * 60 * 60 * 1000;
        return (endDate.getTime() - startDate.getTime()) / millisPerDay + offsetDays;
    }

    private static int getCalendarField(TimeUnitEnum unit) {
        if (unit == null) {
            return Calendar.DAY_OF_MONTH;
        }
        switch (unit) {
            case YEARS:
                return Calendar.YEAR;
            case MONTHS:
                return Calendar.MONTH;
            case WEEKS:
                return Calendar.WEEK_OF_YEAR;
            case HOURS:
                return Calendar.HOUR_OF_DAY;
            case MINUTES:
                return Calendar.MINUTE;
            case SECONDS:
                return Calendar.SECOND;
            case DAYS:
            default:
                return Calendar.DAY_OF_MONTH;
        }
    }

    /**
     * Reads dateStr in datePattern (with a time after it when hasTime) and writes it in
     * toPattern; unchanged when it does not parse.
     */
    private static String convert(String dateStr, String datePattern, boolean hasTime, String toPattern) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return dateStr;
        }
        String value = dateStr.trim();
        Date date = hasTime ? parseDateTime(value, datePattern) : parse(value, datePattern);
        if (date == null) {
            return dateStr;
        }
        return getDateParser(toPattern).format(date);
    }

    /**
     * Parses a date followed by one of the TIME_SUFFIXES; a value with no readable time falls
     * back to its date alone.
     */
    private static Date parseDateTime(String value, String datePattern) {
        for (String timeSuffix : TIME_SUFFIXES) {
            Date date = parse(value, datePattern + timeSuffix);
            if (date != null) {
                return date;
            }
        }
        return parse(value, datePattern);
    }

    /**
     * Parses the start of value with the pattern; text left after it is ignored. Null when the
     * start does not match.
     */
    private static Date parse(String value, String pattern) {
        ParsePosition position = new ParsePosition(0);
        Date date = getDateParser(pattern).parse(value.trim(), position);
        return position.getErrorIndex() >= 0 ? null : date;
    }
}
