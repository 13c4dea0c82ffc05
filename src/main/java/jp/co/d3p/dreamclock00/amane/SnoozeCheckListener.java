package jp.co.d3p.dreamclock00.amane;

import android.widget.CompoundButton;

/**
 * Follows the snooze box into the edited copy of the alarm.
 */
class SnoozeCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final AlarmActivity activity;

    SnoozeCheckListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.alarm.snooze = isChecked;
    }
}
