package jp.co.d3p.dreamclock00.amane;

import android.os.Handler;

/**
 * Collects the purchases the store reports while the costume screen fetches them.
 */
public class CostumeBillingObserver extends BillingObserver {

    public CostumeBillingObserver(CostumeActivity activity, CostumeActivity context, Handler handler) {
        super(activity, context, handler);
    }

    @Override
    void onPurchase(PurchaseRecord record) {
        ((CostumeActivity)activity).purchasedItems.add(record);
    }
}
