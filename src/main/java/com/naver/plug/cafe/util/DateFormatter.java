/*
 * parse backs both formatters; when it finds no date, the caller shows the raw text, or an empty
 * string for null.
 */
package com.naver.plug.cafe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display. Server dates come as epoch milliseconds (a number or digits) or as
 * "yyyy-MM-dd'T'HH:mm:ss" / "yyyy-MM-dd HH:mm:ss" text; text that reads as none is shown as it is.
 */
public class DateFormatter {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss"};

    /** "2024.05.01. 13:05" */
    public static String format(String dateTime) {
        Date date = parse(dateTime);
        return date == null ? DateFormatter.text(dateTime) : format(date.getTime());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy.MM.dd. HH:mm", Locale.US).format(new Date(millis));
    }

    /** "2024.05.01." */
    public static String formatDate(String dateTime) {
        Date date = parse(dateTime);
        return date == null ? DateFormatter.text(dateTime) : new SimpleDateFormat("yyyy.MM.dd.", Locale.US).format(date);
    }

    private static String text(String dateTime) {
        return dateTime == null ? "" : dateTime;
    }

    private static Date parse(String dateTime) {
        if (dateTime == null || dateTime.length() == 0) {
            return null;
        }
        // Ten or more digits read as epoch milliseconds, except fourteen, which match
        // yyyyMMddHHmmss and go to the patterns; so "20240501130500" is a date, not a millisecond
        // count.
        if (dateTime.matches("\\d{10,}") && dateTime.length() != 14) {
            return new Date(Long.parseLong(dateTime));
        }
        // Patterns are tried in order and the first that parses wins; the zoned pattern comes
        // first so its offset is kept.
        for (String pattern : PATTERNS) {
            try {
                // A new SimpleDateFormat per call, since the class is not thread-safe.
                return new SimpleDateFormat(pattern, Locale.US).parse(dateTime);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }
}
