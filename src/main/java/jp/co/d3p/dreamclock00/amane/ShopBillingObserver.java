package jp.co.d3p.dreamclock00.amane;

import android.os.Handler;

/**
 * The costume shop's observer. The shop records a purchase through notifyPurchaseState once its
 * purchase task has the answer, so the answer itself records nothing.
 */
public class ShopBillingObserver extends BillingObserver {

    public ShopBillingObserver(CostumeShopActivity activity, CostumeShopActivity context, Handler handler) {
        super(activity, context, handler);
    }

    @Override
    void onPurchase(PurchaseRecord record) {
    }

    public void notifyPurchaseState(PurchaseResult result, String productId, int quantity, long time, String payload) {
        CostumeShopActivity.recordCostumePurchase(result, productId);
        ((CostumeShopActivity)activity).items.add(new PurchaseRecord(result, productId, quantity, time, payload));
    }
}
