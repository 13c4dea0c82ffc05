package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * OK on the purchase-completed dialog: the screen is usable again and acts on the purchase.
 */
public class PurchaseCompletionListener implements DialogInterface.OnClickListener {
    private final PurchaseActivity activity;

    public PurchaseCompletionListener(PurchaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setInitialized(true);
        activity.onPurchaseStart();
    }
}
