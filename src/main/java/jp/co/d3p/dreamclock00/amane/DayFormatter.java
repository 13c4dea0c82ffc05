/*
 * Formatter for the day number picker that turns each int into text with Integer.toString.
 */
package jp.co.d3p.dreamclock00.amane;

import android.widget.NumberPicker;

/**
 * Shows the day as its plain number.
 */
class DayFormatter implements NumberPicker.Formatter {

    private final BirthdayActivity activity;

    DayFormatter(BirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public String format(int value) {
        // No padding is added, so 5 shows as "5", not "05".
        return Integer.toString(value);
    }
}
