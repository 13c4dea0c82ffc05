package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * OK on the timeout dialog: the screen is usable again.
 */
public class TimeoutErrorListener implements DialogInterface.OnClickListener {
    private final PurchaseActivity activity;

    public TimeoutErrorListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setInitialized(true);
    }
}
