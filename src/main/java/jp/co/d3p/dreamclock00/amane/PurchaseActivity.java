/*
 * An abstract activity base for purchase screens. startPurchase starts a background PurchaseTask
 * with a fixed timeout and records its arguments. onPause cancels a running task, and onResume
 * starts a new one from the recorded arguments, so a purchase that a pause interrupted starts
 * again. Subclasses supply onPurchaseStart and onPurchaseResult. onCreateDialog builds the
 * progress, completion, timeout and network dialogs for four fixed ids. clearPurchaseFlag resets a
 * named boolean in the app's preferences.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class PurchaseActivity extends Activity {
    /**
     * Null until the first purchase starts; afterwards onPause and onResume decide whether it is
     * restarted or dropped.
     */
    private PurchaseTask purchaseTask = null;
    private boolean initialized;

    /**
     * Arguments of the latest beginPurchase, kept so that onResume can start the task again with
     * the same values.
     */
    String pendingMessage;
    int pendingTimeout;
    int pendingRetries;

    /*
     * Request
     */
    private void beginPurchase(final String message, final int timeout, final int retries) {
        purchaseTask = new PurchaseTask(this);
        purchaseTask.execute(timeout);
        pendingMessage = message;
        pendingTimeout = timeout;
        pendingRetries = retries;
    }

    protected abstract void onPurchaseStart();

    /*
     * Result
     */
    protected abstract void onPurchaseResult(boolean success, String productId);

    /*
     * Pending flag
     */
    protected final void clearPurchaseFlag(Context context, String flagName) {
        // Writing false under the flag's name clears it. commit writes synchronously
        // before returning.
        final SharedPreferences pref = getSharedPreferences(ResourceHelper.getString(context, R.string.preference_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(flagName, false);
        editor.commit();
    }

    /*
     * Public
     */
    protected final void startPurchase(String itemName) {
        // For example, startPurchase("x") runs beginPurchase("x", 5000, 0): the item name becomes
        // pendingMessage, the task gets 5000 as its timeout, and retries is 0.
        beginPurchase(itemName, 5000, 0);
    }

    protected final void setInitialized(boolean value) {
        initialized = value;
    }

    protected final boolean isInitialized() {
        return initialized;
    }

    /**
     * Null until onCreate replaces it with an empty list.
     */
    protected ArrayList<PurchaseRecord> items = null;

    /*
     * Override
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = true;
        items = new ArrayList();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        // Id 32768 gives a spinner progress dialog that the back key can't dismiss, so it stays up
        // until code removes it.
        if (id == 32768) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(ResourceHelper.getString(this, R.string.waiting_purchase_completion_dialog_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        } else if (id == 32769) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.purchase_completion_dialog_message)
                    .setPositiveButton(R.string.purchase_completion_dialog_yes, new PurchaseCompletionListener(this))
                    .create();
            dialog.setCancelable(false);
        } else if (id == 32770) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.timeout_error_dialog_title)
                    .setMessage(R.string.timeout_error_dialog_message)
                    .setPositiveButton(R.string.timeout_error_dialog_yes, new TimeoutErrorListener(this))
                    .create();
            dialog.setCancelable(false);
        } else if (id == 65536) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.network_error_dialog_title)
                    .setMessage(R.string.network_error_dialog_message)
                    .setPositiveButton(R.string.network_error_dialog_yes, null)
                    .create();
        }
        // Any other id returns null.
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A task that is already cancelled isn't cancelled twice, and its reference stays so that
        // onResume can see it was interrupted.
        if (purchaseTask != null && purchaseTask.isCancelled() == false) {
            purchaseTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (purchaseTask != null) {
            // A task cancelled by onPause is replaced by a new one built from the pending fields.
            // A task that isn't cancelled is only released from the field, not stopped.
            if (purchaseTask.isCancelled()) {
                beginPurchase(pendingMessage, pendingTimeout, pendingRetries);
            } else {
                purchaseTask = null;
            }
        }
    }
}
