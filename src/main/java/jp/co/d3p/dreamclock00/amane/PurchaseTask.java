package jp.co.d3p.dreamclock00.amane;

import android.os.AsyncTask;

/**
 * Waits, behind dialog 32768, for the store's answer to the purchase just requested. An answer
 * goes to onPurchaseResult and dialog 32769; none within the timeout gives dialog 32770.
 */
public class PurchaseTask extends AsyncTask<Integer, Void, PurchaseRecord> {
    private final PurchaseActivity activity;

    public PurchaseTask(PurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(32768);
    }

    @Override
    protected PurchaseRecord doInBackground(Integer... timeout) {
        try {
            return BillingManager.awaitAnswer(timeout[0]);
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PurchaseRecord record) {
        activity.removeDialog(32768);
        if (record == null) {
            activity.showDialog(32770);
        } else {
            activity.onPurchaseResult(record.result == PurchaseResult.PURCHASED, record.getProductId());
            activity.showDialog(32769);
        }
    }

    @Override
    protected void onCancelled() {
        activity.removeDialog(32768);
    }
}
