/*
 * Formats dates as yyyy-MM-dd, formats and parses date-times as yyyy-MM-dd HH:mm:ss, and uses the
 * JVM's default time zone. Each call builds its own SimpleDateFormat, because one instance must
 * not be shared across threads.
 */
package com.xxl.job.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as "yyyy-MM-dd" and date-times as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(DATETIME_FORMAT).format(date);
    }

    /**
     * Null when the text is no date-time.
     */
    public static Date parseDateTime(String dateString) {
        try {
            // parse reads from the start of the text. A null argument raises NullPointerException,
            // which is caught here and gives null.
            return new SimpleDateFormat(DATETIME_FORMAT).parse(dateString);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
