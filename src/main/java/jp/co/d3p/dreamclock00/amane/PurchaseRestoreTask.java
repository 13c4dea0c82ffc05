package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.ItemStore;

/**
 * Asks the store to restore what was bought, waits behind a progress dialog for it to finish,
 * then counts each bought item in the ItemStore. The screen's observer collects the answers
 * into the list given.
 */
public class PurchaseRestoreTask extends AsyncTask<Integer, Void, Boolean> {
    final Activity activity;
    private final int dialogId;
    private final BillingService billingService;
    private final ArrayList purchasedItems;

    // The byte only tells this constructor apart; the options screen's dialog 3 is the progress.
    public PurchaseRestoreTask(OptionActivity activity, byte unused) {
        this(activity, 3, activity.billingService, activity.purchasedItems);
    }

    PurchaseRestoreTask(Activity activity, int dialogId, BillingService billingService, ArrayList purchasedItems) {
        this.activity = activity;
        this.dialogId = dialogId;
        this.billingService = billingService;
        this.purchasedItems = purchasedItems;
    }

    private static void keep(ItemCounts counts, String name) {
        if (name != null && counts.contains(name) == false)
            counts.setCount(name, 1);
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(dialogId);
        billingService.restoreTransactions();
    }

    @Override
    protected Boolean doInBackground(Integer... timeout) {
        try {
            return BillingManager.awaitRestore(timeout[0]);
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        AppData appData = DreamClockApplication.getAppData();
        ItemStore store = DreamClockApplication.getItemStore();
        for (Object item : purchasedItems) {
            PurchaseRecord record = (PurchaseRecord)item;
            if (record.result != PurchaseResult.PURCHASED)
                continue;
            String productId = record.getProductId();
            keep(store.getItemCounts(), appData.toCharacterName(productId));
            keep(store.getPackageCounts(), appData.getPackageLabel(productId));
            keep(store.getDrinkCounts(), appData.getDrinkId(productId));
            keep(store.getPresentCounts(), appData.getPresentByProduct(productId));
        }
        activity.removeDialog(dialogId);
    }

    @Override
    protected void onCancelled() {
        activity.removeDialog(dialogId);
    }
}
