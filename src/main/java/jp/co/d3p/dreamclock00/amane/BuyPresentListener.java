package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes on the buy-present dialog: asks for confirmation first (dialog 1).
 */
public class BuyPresentListener implements DialogInterface.OnClickListener {
    private final PresentActivity activity;

    public BuyPresentListener(PresentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(1);
    }
}
