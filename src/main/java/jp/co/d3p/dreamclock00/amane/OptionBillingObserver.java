package jp.co.d3p.dreamclock00.amane;

import android.os.Handler;

/**
 * Collects the purchases the store reports while the options screen restores them.
 */
public class OptionBillingObserver extends BillingObserver {

    public OptionBillingObserver(OptionActivity activity, OptionActivity context, Handler handler) {
        super(activity, context, handler);
    }

    @Override
    void onPurchase(PurchaseRecord record) {
        ((OptionActivity)activity).purchasedItems.add(record);
    }
}
