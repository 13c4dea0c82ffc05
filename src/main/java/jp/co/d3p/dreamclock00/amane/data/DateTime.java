/*
 * Holds a local date and time as five plain int fields, filled either from epoch millis through
 * the default Calendar or directly from given values. Setters neither check nor normalise
 * anything; only getTimeInMillis hands the fields to a lenient Calendar, which then rolls any
 * overflow forward.
 */
package jp.co.d3p.dreamclock00.amane.data;

import java.util.Calendar;

/**
 * A local date and time to the minute. Months are 0-based, as in Calendar. The fields are kept
 * as set, so that setting a month never moves the day; they meet Calendar only in
 * getTimeInMillis.
 */
public class DateTime {
    private int year, month, day, hour, minute;

    public DateTime() {
        this(System.currentTimeMillis());
    }

    /**
     * Seconds and milliseconds of millis are dropped, and the default time zone decides the
     * fields.
     */
    public DateTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    public DateTime(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }

    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, so the result is the exact start of the
        // minute; out-of-range fields roll over, so day 31 of month 1 lands in early March.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    public void copyFrom(DateTime other) {
        year = other.year;
        month = other.month;
        day = other.day;
        hour = other.hour;
        minute = other.minute;
    }

    /**
     * Hour and minute are ignored.
     */
    public boolean isSameDate(DateTime other) {
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public String toString() {
        // The month is printed 1-based: month 0 shows as 01.
        return String.format("%04d/%02d/%02d %02d:%02d", year, month + 1, day, hour, minute);
    }
}
