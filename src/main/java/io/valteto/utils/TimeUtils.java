package io.valteto.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private static final long MINUTE_MS = 60 * 1000;
    private static final long HOUR_MS = 60 * MINUTE_MS;
    private static final long DAY_MS = 24 * HOUR_MS;
    private static final long MONTH_MS = 30 * DAY_MS;
    private static final long YEAR_MS = 365 * DAY_MS;

    /**
     * How long before now the date lies, in its largest whole unit: "just now", "1 minute ago",
     * "5 minutes ago", "3 days ago", "2 years ago". A date after now counts as just now.
     */
    public static String toRelative(Date date, Date now) {
        long elapsed = now.getTime() - date.getTime();
        if (elapsed < MINUTE_MS) {
            return "just now";
        } else if (elapsed < HOUR_MS) {
            return ago(elapsed / MINUTE_MS, "minute");
        } else if (elapsed < DAY_MS) {
            return ago(elapsed / HOUR_MS, "hour");
        } else if (elapsed < MONTH_MS) {
            return ago(elapsed / DAY_MS, "day");
        } else if (elapsed < YEAR_MS) {
            return ago(elapsed / MONTH_MS, "month");
        }
        return ago(elapsed / YEAR_MS, "year");
    }

    private static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * Formats the date with the pattern, for example "yyyy-MM-dd HH:mm:ss.SSS Z".
     */
    public static String getTimestamp(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
