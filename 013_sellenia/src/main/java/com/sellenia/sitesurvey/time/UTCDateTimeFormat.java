package com.sellenia.sitesurvey.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The time format of project.xml: ISO 8601 in UTC to the millisecond, for example "2024-05-01T10:15:30.250Z".
 */
public final class UTCDateTimeFormat {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private UTCDateTimeFormat() {
    }

    private static SimpleDateFormat format() {
        // SimpleDateFormat is not thread-safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String toUtcTime(Date date) {
        return format().format(date);
    }

    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no time", 0);
        }
        return format().parse(text);
    }
}
