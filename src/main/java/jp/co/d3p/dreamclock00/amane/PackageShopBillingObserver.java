package jp.co.d3p.dreamclock00.amane;

import android.os.Handler;

/**
 * The package shop's observer. The shop records a purchase through notifyPurchaseState once its
 * purchase task has the answer, so the answer itself records nothing.
 */
public class PackageShopBillingObserver extends BillingObserver {

    public PackageShopBillingObserver(PackageShopActivity activity, PackageShopActivity context, Handler handler) {
        super(activity, context, handler);
    }

    @Override
    void onPurchase(PurchaseRecord record) {
    }

    public void notifyPurchaseState(PurchaseResult result, String productId, int quantity, long time, String payload) {
        PackageShopActivity.markPurchased(result, productId);
        ((PackageShopActivity)activity).items.add(new PurchaseRecord(result, productId, quantity, time, payload));
    }
}
