package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes on the buy-drink dialog: asks for confirmation first (dialog 1).
 */
public class DrinkPurchaseListener implements DialogInterface.OnClickListener {
    private final DrinkActivity activity;

    public DrinkPurchaseListener(DrinkActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(1);
    }
}
