package jp.co.d3p.dreamclock00.amane;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * STAND-IN for the app store's billing service, which can't be had here. It accepts every
 * request and answers it a moment later on the main thread, as a store would: not bought. Only
 * a test's own call to answerBought(true) makes it answer bought. A restore gives back what this
 * stand-in answered as bought, then says it is done.
 */
public class BillingService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> owned = new ArrayList<String>();
    private boolean bought = false;

    // For tests only.
    public void answerBought(boolean bought) {
        this.bought = bought;
    }

    public boolean requestPurchase(final String productId) {
        final boolean answer = bought;
        handler.post(new Runnable() {
            public void run() {
                if (answer)
                    owned.add(productId);
                BillingManager.purchaseStateChanged(new PurchaseRecord(
                    answer ? PurchaseResult.PURCHASED : PurchaseResult.CANCELED,
                    productId, 1, System.currentTimeMillis(), null));
            }
        });
        return true;
    }

    public boolean restoreTransactions() {
        handler.post(new Runnable() {
            public void run() {
                for (String productId : owned)
                    BillingManager.purchaseStateChanged(new PurchaseRecord(
                        PurchaseResult.PURCHASED, productId, 1, System.currentTimeMillis(), null));
                BillingManager.restoreCompleted();
            }
        });
        return true;
    }
}
