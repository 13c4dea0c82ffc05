package jp.co.d3p.dreamclock00.amane;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Done on the day picker's field applies the typed day. The picker keeps it within the month.
 */
class DayEditorActionListener implements TextView.OnEditorActionListener {

    private final BirthdayActivity activity;

    DayEditorActionListener(BirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().length() > 0) {
            NumberPicker dayPicker = (NumberPicker)v.getParent();
            dayPicker.setValue(Integer.parseInt(v.getText().toString()));
            activity.onDayChanged(dayPicker.getValue());
        }
        return false;
    }
}
