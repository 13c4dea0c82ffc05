package jp.co.d3p.dreamclock00.amane;

import android.os.Handler;

/**
 * The present screen's observer: a bought present is counted at once.
 */
public class PresentBillingObserver extends BillingObserver {

    public PresentBillingObserver(PresentActivity activity, PresentActivity context, Handler handler) {
        super(activity, context, handler);
    }

    @Override
    void onPurchase(PurchaseRecord record) {
        PresentActivity.markPurchased(record.result, record.getProductId());
    }
}
