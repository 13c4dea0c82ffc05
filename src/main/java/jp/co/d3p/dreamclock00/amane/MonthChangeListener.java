/*
 * Passes each new value of the month number picker to the birthday screen as the month, unchanged.
 */
package jp.co.d3p.dreamclock00.amane;

import android.widget.NumberPicker;

class MonthChangeListener implements NumberPicker.OnValueChangeListener {

    private final BirthdayActivity activity;

    MonthChangeListener(BirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        activity.onMonthChanged(newVal);
    }
}
