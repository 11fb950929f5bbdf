/*
 * Wraps java.time.LocalDate and adds week numbering on epoch days, with weeks running Sunday to
 * Saturday. ofWeek and weekOfEpochYear are inverses for any Sunday.
 */
package com.jalrotro.kommander.model;

import java.time.format.DateTimeFormatter;

/**
 * A calendar day counted in days since 1970-01-01; weeks run Sunday (day of week 0) to Saturday
 * and are counted from the week holding 1970-01-01.
 */
public class LocalDate {
    private final java.time.LocalDate date;

    private LocalDate(java.time.LocalDate date) {
        this.date = date;
    }

    public static LocalDate now() {
        return new LocalDate(java.time.LocalDate.now());
    }

    public static LocalDate of(int year, int month, int dayOfMonth) {
        return new LocalDate(java.time.LocalDate.of(year, month, dayOfMonth));
    }

    public static LocalDate ofEpochDay(long epochDay) {
        return new LocalDate(java.time.LocalDate.ofEpochDay(epochDay));
    }

    /**
     * The Sunday of the given week.
     */
    public static LocalDate ofWeek(int week) {
        // Week 0 starts at epoch day -4, the Sunday before day 0, and week 1 starts at day 3.
        return ofEpochDay(week * 7L - 4);
    }

    public static LocalDate[] ofWeeks(int week) {
        LocalDate[] days = new LocalDate[7];
        long first = ofWeek(week).toEpochDay();
        for (int i = 0; i < 7; i++) days[i] = ofEpochDay(first + i);
        return days;
    }

    public int weekOfEpochYear() {
        // Adding 4 puts every Sunday on a multiple of 7. floorDiv keeps days before the epoch in
        // the right week: day -5 gives week -1, not 0.
        return (int) Math.floorDiv(toEpochDay() + 4, 7);
    }

    public LocalDate weekOfFirst() {
        // Steps back by the day of week, so a Sunday returns itself.
        return ofEpochDay(toEpochDay() - getDayOfWeek());
    }

    public long toEpochDay() {
        return date.toEpochDay();
    }

    /**
     * 0 Sunday, 1 Monday ... 6 Saturday.
     */
    public int getDayOfWeek() {
        // ISO values run from Monday 1 to Sunday 7; % 7 turns Sunday into 0 and leaves the other
        // days unchanged.
        return date.getDayOfWeek().getValue() % 7;
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDayOfMonth() {
        return date.getDayOfMonth();
    }

    /**
     * Formats with the pattern; an empty pattern gives "yyyy-MM-dd".
     */
    public String toString(String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern == null || pattern.isEmpty() ? "yyyy-MM-dd" : pattern));
    }
}
