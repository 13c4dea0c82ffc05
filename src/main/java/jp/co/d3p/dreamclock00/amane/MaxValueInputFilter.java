/*
 * Input filter for a picker's text field that builds the text an edit would produce and rejects
 * the edit when that number exceeds max.
 */
package jp.co.d3p.dreamclock00.amane;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit of a picker's field whose resulting number would be above max.
 */
class MaxValueInputFilter implements InputFilter {

    private final BirthdayActivity activity;
    private final int max;

    MaxValueInputFilter(BirthdayActivity activity, int max) {
        this.activity = activity;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the new text into the current text: typing "1" after "3" with max 12 gives "31",
        // which is over 12, so the edit is dropped.
        String result = dest.subSequence(0, dstart).toString()
            + source.subSequence(start, end)
            + dest.subSequence(dend, dest.length());
        if (result.length() > 0 && Integer.parseInt(result) > max) {
            // Returning "" discards the inserted text; returning null accepts the edit as typed,
            // so an emptied field is accepted.
            return "";
        }
        return null;
    }
}
