package com.zaldetra.myit.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaldetra.myit.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
    private static final String TIME_ZONE_GMT_ID = "GMT";

    /**
     * Date format for displaying in user interface short form (July 6, 1999 will be displayed as 7/6/99)
     */
    public static final DateFormat SHORT_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

    /**
     * Date format for displaying in user interface (July 6, 1999 will be displayed as July 6, 1999)
     */
    public static final DateFormat LONG_DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

    /**
     * Time format for displaying in user interface short form (1:10 PM will be displayed as 1:10 PM)
     */
    public static final DateFormat SHORT_TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    /**
     * Calendar months are zero-based, so 11 is December. Calendar is lenient by default, so day 32
     * of December 9999 rolls over to January 1 of the next year.
     */
    private static final int MAX_SUPPORTED_YEAR = 9999;
    private static final int MAX_SUPPORTED_MONTH = 11;
    private static final int MAX_SUPPORTED_DATE = 32;

    /**
     * January 1 of year 1. Both bounds keep the current time of day and the default time zone from
     * Calendar.getInstance(), so the exact millis vary between calls.
     */
    private static final int MIN_SUPPORTED_YEAR = 1;
    private static final int MIN_SUPPORTED_MONTH = 0;
    private static final int MIN_SUPPORTED_DATE = 1;

    /**
     * This class is not intended to be useful to work with.
     */
    private DateUtil() {
    }

    /**
     * Returns localized "just now" for a time less than a minute before now or when the relative text starts with
     * "0", otherwise the relative time span text (for example "2 minutes ago").
     *
     * @param time     time in millis
     * @param pContext context used to get the localized "just now" text
     * @return Time and Date text in relative format
     */
    public static String getRelatedDateText(long time, Context pContext) {
        // Either of two checks gives "just now". The first catches text that starts with "0", such
        // as "0 minutes ago". The second catches any time less than 60,000 ms before now, and any
        // time in the future.
        CharSequence relatedDateTimeText = DateUtils.getRelativeTimeSpanString(time);
        String justNow = pContext.getString(R.string.just_now);
        final long MILLIS_IN_MINUTE = 1000 * 60;
        if (relatedDateTimeText.toString().startsWith("0")) {
            relatedDateTimeText = justNow;
        }
        if (time + MILLIS_IN_MINUTE > System.currentTimeMillis()) {
            relatedDateTimeText = justNow;
        }
        return String.valueOf(relatedDateTimeText);
    }

    public static TimeZone getGmtTimeZone() {
        return TimeZone.getTimeZone(TIME_ZONE_GMT_ID);
    }

    public static String getDateTimeString(final Long dateTime) {
        // A null timestamp gives an empty string rather than "null".
        if (dateTime != null) {
            return getDateTimeString(dateTime.longValue());
        }
        return "";
    }

    public static String getDateTimeString(final long time) {
        // Uses the default locale and time zone, joining a MEDIUM date and a SHORT time with " -
        // ".
        return getDateString(time) + " - " + getTimeString(time);
    }

    public static String getDateTimeString(final long time, final TimeZone timeZone) {
        return getDateString(time, timeZone) + " - " + getTimeString(time, timeZone);
    }

    public static String getDateString(final long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(time);
    }

    public static String getTimeString(final long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
    }

    public static String getDateString(final long time, final TimeZone timeZone) {
        final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(timeZone);
        return format.format(time);
    }

    public static String getTimeString(final long time, final TimeZone timeZone) {
        final DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setTimeZone(timeZone);
        return format.format(time);
    }

    public static String getDayString(@NonNull Context context, final long time, final TimeZone timeZone) {
        // The cast assumes the platform returns a SimpleDateFormat. applyPattern replaces the
        // locale's layout but keeps its symbols, such as month names.
        final SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.applyPattern(context.getString(R.string.appointment_create_short_display_date));
        format.setTimeZone(timeZone);
        return format.format(time);
    }

    public static String getDateString(final long time, final TimeZone timeZone, final String pattern) {
        final SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.applyPattern(pattern);
        format.setTimeZone(timeZone);
        return format.format(time);
    }

    /**
     * Gets date which can create any object in Android
     *
     * @return date as millis
     */
    public static long getMaxSupportedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(MAX_SUPPORTED_YEAR, MAX_SUPPORTED_MONTH, MAX_SUPPORTED_DATE);
        return calendar.getTimeInMillis();
    }

    /**
     * Gets date which can create any object in Android
     *
     * @return date as millis
     */
    public static long getMinSupportedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(MIN_SUPPORTED_YEAR, MIN_SUPPORTED_MONTH, MIN_SUPPORTED_DATE);
        return calendar.getTimeInMillis();
    }

    /***
     * This class is responsible for ISO8601 dates parse.
     */
    public static final class ISO8601 {
        /**
         * Pattern for date with time in this format 2013-12-19T07:11:54.000+01:00
         */
        public static final String TEMPLATE_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        /**
         * Pattern for date with time in this format 2013-12-19T07:11:54+01:00
         */
        public static final String TEMPLATE_WITHOUT_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ";
        /**
         * Date format for Approval delegation ( Mar 18, 2015 1PM GMT )
         */
        public static final String TEMPLATE_FOR_APPROVAL_DELEGATION = "MMM dd, yyyy ha z";

        /**
         * This class is not intended to be useful to work with.
         */
        private ISO8601() {
        }

        /**
         * Creates calendar with a set time
         *
         * @param iso8601String Date/Time in ISO8601 format
         * @return new Calendar
         * @throws ParseException if the string matches neither pattern
         */
        public static Calendar toCalendar(final String iso8601String) throws ParseException {
            // A null or empty string gives the current time instead of throwing.
            if (TextUtils.isEmpty(iso8601String)) {
                return GregorianCalendar.getInstance();
            }
            Calendar calendar = GregorianCalendar.getInstance();
            String actualString = iso8601String;
            // Turns a UTC "Z" suffix into an explicit zero offset so the colon step below can
            // treat both forms alike.
            actualString = actualString.replace("Z", "+00:00");
            int length = actualString.length();
            // SimpleDateFormat's "Z" expects an offset without a colon. For example,
            // "2013-12-19T07:11:54+01:00" becomes "2013-12-19T07:11:54+0100". A string shorter
            // than 3 characters makes regionMatches return false and is left as is.
            if (actualString.regionMatches(length - 3, ":", 0, 1)) {
                actualString = actualString.substring(0, length - 3) + actualString.substring(length - 2, length);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TEMPLATE_WITHOUT_MILLIS, Locale.getDefault());
            SimpleDateFormat simpleDateFormatMillis = new SimpleDateFormat(TEMPLATE_WITH_MILLIS, Locale.getDefault());

            // The pattern without millis is tried first. If both patterns fail, the ParseException
            // from the millis pattern is thrown.
            Date date;
            try {
                date = simpleDateFormat.parse(actualString);
            } catch (ParseException pe) {
                date = simpleDateFormatMillis.parse(actualString);
            }
            calendar.setTime(date);
            return calendar;
        }
    }
}
