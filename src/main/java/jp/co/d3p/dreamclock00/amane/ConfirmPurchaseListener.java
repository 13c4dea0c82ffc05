package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes on the confirm dialog: requests the selected drink and waits for the store's answer.
 */
public class ConfirmPurchaseListener implements DialogInterface.OnClickListener {
    private final DrinkActivity activity;

    public ConfirmPurchaseListener(DrinkActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (DrinkActivity.purchaseSelectedItem(activity))
            activity.startPurchase(activity.selectedItem.getAsString("|プロダクトID|"));
    }
}
