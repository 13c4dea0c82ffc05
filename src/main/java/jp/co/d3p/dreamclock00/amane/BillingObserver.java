package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Receives the store's answers for the screen in front, on that screen's thread. As it is, it
 * serves the drink screen: a bought drink is counted at once. The other screens' observers
 * extend it.
 */
public class BillingObserver {
    final Activity activity;
    private final Handler handler;

    // The screens pass themselves as the context too.
    public BillingObserver(Activity activity, Context context, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    final void onPurchaseStateChange(final PurchaseRecord record) {
        handler.post(new Runnable() {
            public void run() {
                onPurchase(record);
            }
        });
    }

    void onPurchase(PurchaseRecord record) {
        DrinkActivity.recordPurchase(record.result, record.getProductId());
    }
}
