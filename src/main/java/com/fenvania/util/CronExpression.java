package com.fenvania.util;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * Standard five-field cron, {@code minute hour day-of-month month day-of-week}, in server local
 * time with minute resolution. Fields take {@code *}, numbers, lists {@code a,b}, ranges
 * {@code a-b} and steps ({@code a-b/n}, {@code a/n}, or a star with {@code /n}); months and weekdays also take
 * names ({@code JAN}, {@code MON}); weekday 0 and 7 are both Sunday. When both day fields are
 * restricted, either may match (as in classic cron).
 */
public final class CronExpression {

    private static final String[] MONTHS =
            {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    private static final String[] DAYS = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /** One bit per allowed value. */
    private final long minutes;
    private final long hours;
    private final long days;
    private final long months;
    private final long weekdays;
    /** Either day field starts with '*': then both day fields must match. */
    private final boolean anyDay;

    private CronExpression(long minutes, long hours, long days, long months, long weekdays, boolean anyDay) {
        this.minutes = minutes;
        this.hours = hours;
        this.days = days;
        this.months = months;
        this.weekdays = weekdays;
        this.anyDay = anyDay;
    }

    /** @throws IllegalArgumentException with a readable message for an invalid expression */
    public static CronExpression parse(String expression) {
        // A null or blank expression yields zero or one field and fails the count check below.
        String[] fields = expression == null ? new String[0] : expression.trim().split("\\s+");
        if (fields.length != 5) {
            throw new IllegalArgumentException("expected 5 fields (minute hour day month weekday): '"
                    + expression + "'");
        }
        long weekdays = field(fields[4], 0, 7, DAYS);
        // Bit 7 is folded into bit 0, so a weekday of 7 and a weekday of 0 set the same bit and
        // matches only ever tests bits 0 to 6.
        if ((weekdays & (1L << 7)) != 0) {
            weekdays = (weekdays | 1L) & ~(1L << 7); // 7 is Sunday, like 0
        }
        return new CronExpression(field(fields[0], 0, 59, null), field(fields[1], 0, 23, null),
                field(fields[2], 1, 31, null), field(fields[3], 1, 12, MONTHS), weekdays,
                fields[2].startsWith("*") || fields[4].startsWith("*"));
    }

    private static long field(String text, int min, int max, String[] names) {
        // Bit n stands for value n; the largest value, minute 59, still fits in a long.
        long mask = 0;
        // The -1 limit keeps empty parts, so a stray comma such as "1,,2" fails as not a number
        // instead of being dropped.
        for (String part : text.split(",", -1)) {
            String range = part;
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                range = part.substring(0, slash);
                // Steps are plain numbers only; names are not accepted after the slash.
                step = number(part.substring(slash + 1), 0, null, part);
                if (step <= 0) {
                    throw new IllegalArgumentException("step must be positive in '" + part + "'");
                }
            }
            int from;
            int to;
            // The search starts at index 1 so a leading minus is read as a negative number, which
            // then fails the range check, rather than as a range.
            int dash = range.indexOf('-', 1);
            if (range.equals("*")) {
                from = min;
                to = max;
            } else if (dash > 0) {
                from = number(range.substring(0, dash), min, names, part);
                to = number(range.substring(dash + 1), min, names, part);
            } else {
                from = number(range, min, names, part);
                // A start with a step runs to the field maximum: "5/20" in the minute field gives
                // 5, 25 and 45.
                to = slash >= 0 ? max : from;
            }
            if (from < min || to > max || from > to) {
                throw new IllegalArgumentException("'" + part + "' is not within " + min + "-" + max);
            }
            for (int value = from; value <= to; value += step) {
                mask |= 1L << value;
            }
        }
        return mask;
    }

    /** A number, or a name whose position (plus {@code min}) is its value. */
    private static int number(String text, int min, String[] names, String part) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // Names match in any case, and a name is tried before the text is parsed as a
                // number.
                if (names[i].equals(text.toUpperCase(Locale.ROOT))) {
                    // Months start at min 1, so JAN is 1; weekdays start at 0, so SUN is 0.
                    return i + min;
                }
            }
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + text + "' is not a number in '" + part + "'");
        }
    }

    /** Whether the minute of {@code time} matches; seconds are ignored. */
    public boolean matches(LocalDateTime time) {
        if ((minutes & 1L << time.getMinute()) == 0 || (hours & 1L << time.getHour()) == 0
                || (months & 1L << time.getMonthValue()) == 0) {
            return false;
        }
        boolean day = (days & 1L << time.getDayOfMonth()) != 0;
        // getValue runs from 1 for Monday to 7 for Sunday; modulo 7 puts Sunday on bit 0, where
        // parse stores it.
        boolean weekday = (weekdays & 1L << (time.getDayOfWeek().getValue() % 7)) != 0;
        return anyDay ? day && weekday : day || weekday;
    }

    /**
     * The latest matching minute {@code t} with {@code now - duration < t <= now}, i.e. a start
     * whose run of {@code durationMinutes} still covers now; null if there is none.
     */
    public LocalDateTime lastStartWithin(LocalDateTime now, long durationMinutes) {
        // The search covers at most durationMinutes minutes; with "0 18 1 * 7", now 19:59 and 120
        // minutes the earliest bound is 17:59, so 18:00 is found, while at 20:00 the bound is
        // 18:00 itself and is excluded. A duration of zero or less always gives null.
        LocalDateTime earliest = now.minusMinutes(durationMinutes);
        for (LocalDateTime t = now.truncatedTo(ChronoUnit.MINUTES); t.isAfter(earliest); t = t.minusMinutes(1)) {
            if (matches(t)) {
                return t;
            }
        }
        return null;
    }
}
