/*
 * Immutable time of day, ordered by seconds since midnight; of does no range check.
 */
package com.jalrotro.kommander.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day to the second.
 */
public class LocalTime implements Comparable<LocalTime> {
    /**
     * 86399 seconds of day, the largest value compareTo sees for a valid time.
     */
    public static final LocalTime MAX = of(23, 59, 59);

    private final int hour, minute, second;

    private LocalTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public static LocalTime now() {
        Calendar c = Calendar.getInstance();
        return of(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public static LocalTime of(int hour, int minute, int second) {
        return new LocalTime(hour, minute, second);
    }

    public int toSecondOfDay() {
        // Example: 09:05:03 gives 32400 + 300 + 3 = 32703.
        return hour * 3600 + minute * 60 + second;
    }

    /**
     * This time of today, in epoch milliseconds.
     */
    public long getTimeInMillis() {
        // Uses today's date in the default time zone, so the result depends on the day it is
        // called.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public int compareTo(LocalTime o) {
        return Integer.compare(toSecondOfDay(), o.toSecondOfDay());
    }

    @Override
    public String toString() {
        // Locale.US keeps ASCII digits whatever the default locale, and this is the form GsonUtil
        // reads back.
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }
}
