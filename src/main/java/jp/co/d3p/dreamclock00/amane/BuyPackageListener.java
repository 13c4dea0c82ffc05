package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes on the buy dialog: requests the selected package and waits for the store's answer.
 */
public class BuyPackageListener implements DialogInterface.OnClickListener {
    private final PackageShopActivity activity;

    public BuyPackageListener(PackageShopActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (PackageShopActivity.purchaseSelectedItem(activity))
            activity.startPurchase(activity.selectedItem.getAsString("|プロダクトID|"));
    }
}
