package jp.co.d3p.dreamclock00.amane;

import android.widget.DatePicker;

/**
 * Date picker of the old path: its month is 0-based, onMonthChanged takes it 1-based.
 */
class DatePickerChangeListener implements DatePicker.OnDateChangedListener {

    private final BirthdayActivity activity;

    DatePickerChangeListener(BirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.onMonthChanged(monthOfYear + 1);
        activity.onDayChanged(dayOfMonth);
    }
}
