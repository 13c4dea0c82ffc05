package jp.co.d3p.dreamclock00.amane;

import android.widget.TimePicker;

import jp.co.d3p.dreamclock00.amane.data.DateTime;

/**
 * Puts the picked hour and minute into the edited copy of the alarm, keeping its date, and shows
 * them.
 */
class TimeChangeListener implements TimePicker.OnTimeChangedListener {

    private final AlarmActivity activity;

    TimeChangeListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        DateTime time = activity.alarm.getTime();
        time.copyFrom(new DateTime(time.getYear(), time.getMonth(), time.getDay(), hourOfDay, minute));
        activity.showTime(hourOfDay, minute);
    }
}
