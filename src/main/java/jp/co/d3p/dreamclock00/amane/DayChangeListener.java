/*
 * Passes each new value of the day number picker to the birthday screen as the day, unchanged.
 */
package jp.co.d3p.dreamclock00.amane;

import android.widget.NumberPicker;

class DayChangeListener implements NumberPicker.OnValueChangeListener {

    private final BirthdayActivity activity;

    DayChangeListener(BirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        activity.onDayChanged(newVal);
    }
}
