package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes on the confirm dialog: requests the selected present and waits for the store's answer.
 */
public class ConfirmBuyPresentListener implements DialogInterface.OnClickListener {
    private final PresentActivity activity;

    public ConfirmBuyPresentListener(PresentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (PresentActivity.purchaseSelectedItem(activity))
            activity.startPurchase(activity.selectedItem.getAsString("|プロダクトID|"));
    }
}
