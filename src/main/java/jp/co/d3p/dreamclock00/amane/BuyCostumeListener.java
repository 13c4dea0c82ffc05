package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes on the buy dialog: requests the selected costume and waits for the store's answer.
 */
public class BuyCostumeListener implements DialogInterface.OnClickListener {
    private final CostumeShopActivity activity;

    public BuyCostumeListener(CostumeShopActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.startPurchase())
            activity.startPurchase(activity.selectedItem.getAsString("|プロダクトID|"));
    }
}
