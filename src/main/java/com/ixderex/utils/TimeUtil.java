package com.ixderex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date text conversion, and a clock kept in step with the server's Date header. */
public class TimeUtil {

    /** Server time minus local time, in ms. */
    public static long offset;

    /** serverTime is a Date header's value; 0 (no header) leaves the clock as it is. */
    public static void setCurrentTimeMillis(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    /** Returns 0 when text is null or does not match pattern. */
    public static long parse(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
