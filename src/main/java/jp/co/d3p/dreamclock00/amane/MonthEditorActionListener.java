/*
 * Handles the Done key on the month picker's text field.
 */
package jp.co.d3p.dreamclock00.amane;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Done on the month picker's field applies the typed month. The picker keeps it within 1 to 12.
 */
class MonthEditorActionListener implements TextView.OnEditorActionListener {

    private final BirthdayActivity activity;

    MonthEditorActionListener(BirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions and an empty field do nothing, and returning false leaves the default Done
        // handling to run.
        if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().length() > 0) {
            // The text field is taken to be a direct child of the picker.
            NumberPicker monthPicker = (NumberPicker)v.getParent();
            monthPicker.setValue(Integer.parseInt(v.getText().toString()));
            // The month is read back from the picker rather than the typed text, so the screen
            // gets the value the picker accepted.
            activity.onMonthChanged(monthPicker.getValue());
        }
        return false;
    }
}
