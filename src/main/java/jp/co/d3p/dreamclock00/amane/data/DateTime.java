package jp.co.d3p.dreamclock00.amane.data;

import java.util.Calendar;

/**
 * A local date and time to the minute. Months are 0-based, as in Calendar.
 */
public class DateTime {
    private final Calendar calendar = Calendar.getInstance();

    public DateTime() {
        this(System.currentTimeMillis());
    }

    public DateTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public DateTime(int year, int month, int day, int hour, int minute) {
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
    }

    public int getYear() { return calendar.get(Calendar.YEAR); }
    public void setYear(int year) { calendar.set(Calendar.YEAR, year); }
    public int getMonth() { return calendar.get(Calendar.MONTH); }
    public void setMonth(int month) { calendar.set(Calendar.MONTH, month); }
    public int getDay() { return calendar.get(Calendar.DAY_OF_MONTH); }
    public void setDay(int day) { calendar.set(Calendar.DAY_OF_MONTH, day); }
    public int getHour() { return calendar.get(Calendar.HOUR_OF_DAY); }
    public int getMinute() { return calendar.get(Calendar.MINUTE); }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public void copyFrom(DateTime other) {
        calendar.setTimeInMillis(other.getTimeInMillis());
    }

    public boolean isSameDate(DateTime other) {
        return getYear() == other.getYear() && getMonth() == other.getMonth()
            && getDay() == other.getDay();
    }

    @Override
    public String toString() {
        return String.format("%04d/%02d/%02d %02d:%02d",
            getYear(), getMonth() + 1, getDay(), getHour(), getMinute());
    }
}
