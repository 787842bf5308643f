package app.music.util;

import android.text.TextUtils;

import com.ixderex.utils.TimeUtil;

import java.util.Date;

public class DateUtils {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Epoch seconds or milliseconds as digits, or a "yyyy-MM-dd[ HH:mm:ss]" date; 0 when neither. */
    public static long toMillis(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        if (TextUtils.isDigitsOnly(text)) {
            long value = Long.parseLong(text);
            return value < 100000000000L ? value * 1000 : value;
        }
        long millis = TimeUtil.parse(text, "yyyy-MM-dd HH:mm:ss");
        return millis != 0 ? millis : TimeUtil.parse(text, "yyyy-MM-dd");
    }

    public static Date toDate(String text) throws java.text.ParseException {
        return new Date(toMillis(text));
    }

    public static String formatDate(long time, String pattern) throws java.text.ParseException {
        return TimeUtil.format(time, pattern);
    }

    public static boolean isToday(Date date) {
        return android.text.format.DateUtils.isToday(date.getTime());
    }

    /** How long ago the time was: 1 within a week, 2 within a month, 3 within three months, else 4. */
    public static int getTimeGroup(long time) {
        long age = System.currentTimeMillis() - time;
        return age <= 7 * DAY ? 1 : age <= 30 * DAY ? 2 : age <= 90 * DAY ? 3 : 4;
    }
}
