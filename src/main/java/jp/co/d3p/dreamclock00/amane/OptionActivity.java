/*
 * Shows the options screen, with buttons for resetting favorability or drunk state, opening the
 * FAQ site, setting a birthday in BirthdayActivity, or restoring purchases. onCreate fills the
 * character name from the first entry of a JSON asset. It also builds a billing observer, which
 * onStart registers with BillingManager and onPause unregisters. onPause also cancels a running
 * restore task. onResume refreshes the birthday text and enables or greys out the reset and
 * birthday buttons according to AppData.isSettingsEnabled(). The ids passed to showDialog, 0 to 3,
 * are built in onCreateDialog.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.util.AssetReader;

public class OptionActivity extends Activity {
    /**
     * Built in onCreate with this activity and the shared handler, so it must exist before onStart
     * registers it.
     */
    private OptionBillingObserver billingObserver;
    AppData appData = null;
    BillingService billingService = null;
    private Handler handler = new Handler();
    /**
     * Replaced with a fresh empty list each time a restore starts, just before the task is made.
     */
    ArrayList purchasedItems;
    /**
     * Null until the first restore, and kept so that onPause can cancel it.
     */
    private PurchaseRestoreTask purchaseRestoreTask;

    public void onClickBackButton(View view) {
        finish();
    }

    public void onClickFAQSiteButton(View view) {
        showDialog(2);
    }

    public void onClickPurchaseDataButton(View view) {
        // Without a network connection the tap does nothing: no task is made and no dialog is
        // shown.
        if(ConnectivityUtil.isNetworkConnected(getApplicationContext())) {
            purchasedItems = new ArrayList();
            purchaseRestoreTask = new PurchaseRestoreTask(this, (byte) 0);
            // A new task object is made on each tap and started with 5000 as its one argument.
            purchaseRestoreTask.execute(5000);
        }
    }

    public void onClickResetDrunkButton(View view) {
        showDialog(1);
    }

    public void onClickResetFavorabilityButton(View view) {
        showDialog(0);
    }

    public void onClickSetBirthdayButton(View view) {
        startActivity(new Intent(this, BirthdayActivity.class));
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.option);
        appData = DreamClockApplication.getAppData();
        TextView textview = (TextView)findViewById(R.id.option_character_name);
        billingObserver = new OptionBillingObserver(this, this, handler);
        billingService = ((DreamClockApplication) getApplication()).getBillingService();
        if(textview != null) {
            // The asset is read as bytes, with the package name's hash as the third argument, then
            // decoded as UTF-8 and parsed into a ContentValuesList.
            byte charaInfo[] = AssetReader.readAsset(this, "event_list/base_chara_info.json", getPackageName().hashCode());
            ContentValuesList contentvalueslist = new ContentValuesList(ResourceHelper.decodeString(charaInfo, charaInfo.length, "UTF-8"));
            // An empty list leaves the layout's own text in place; otherwise the first item's
            // "|ベースキャラ名|" value is shown.
            if(!contentvalueslist.items.isEmpty())
                textview.setText(contentvalueslist.items.get(0).getAsString("|ベースキャラ名|"));
        }
    }

    /**
     * Android calls this once per id and reuses the dialog after that, and ids outside 0 to 3
     * return null. The reset and FAQ dialogs act only through their positive-button listener; the
     * negative button has no listener and just dismisses.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id == 0) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.reset_favorability_dialog_title)
                    .setMessage(R.string.reset_favorability_dialog_message)
                    .setPositiveButton(R.string.reset_favorability_dialog_yes, new ResetFavorabilityListener(this))
                    .setNegativeButton(R.string.reset_favorability_dialog_no, null)
                    .create();
        } else if(id == 1) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.reset_drunk_dialog_title)
                    .setMessage(R.string.reset_drunk_dialog_message)
                    .setPositiveButton(R.string.reset_drunk_dialog_yes, new ResetDrunkListener(this))
                    .setNegativeButton(R.string.reset_drunk_dialog_no, null)
                    .create();
        } else if(id == 2) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.faq_site_dialog_message)
                    .setPositiveButton(R.string.faq_site_dialog_yes, new FaqSiteListener(this))
                    .setNegativeButton(R.string.faq_site_dialog_no, null)
                    .create();
        } else if(id == 3) {
            // Making it not cancelable stops back from dismissing it while the restore runs.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(ResourceHelper.getString(this, R.string.restore_transactions_dialog_message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        return dialog;
    }

    protected void onPause() {
        super.onPause();
        // Runs on every pause and pairs with the registration in onStart.
        BillingManager.unregisterObserver();
        // A task that is already cancelled is skipped; otherwise cancel(true) also asks to
        // interrupt it while it runs.
        if(purchaseRestoreTask != null && ! purchaseRestoreTask.isCancelled()) {
            purchaseRestoreTask.cancel(true);
        }
    }

    protected void onResume() {
        boolean enabled = true;
        super.onResume();
        TextView textview = (TextView)findViewById(R.id.user_birthday);
        if(textview != null) {
            SharedPreferences sharedpreferences = getSharedPreferences(ResourceHelper.getString(this, R.string.preference_name), Context.MODE_PRIVATE);
            // The birthday text appears only once "birthday_saved" is true in the private
            // preferences. The month is shown one higher than getMonth(), so a getMonth() of 0
            // prints as 1.
            if(sharedpreferences.getBoolean("birthday_saved", false))
                textview.setText(String.format(ResourceHelper.getString(this, R.string.birthday_format),
                        1 + appData.getBirthday().getMonth(), appData.getBirthday().getDay()));
            else
                textview.setText(R.string.not_set);
        }
        // This looks up the same view as textview above, and it is used here for its color.
        TextView birthdayView = (TextView)findViewById(R.id.user_birthday);
        boolean settingsEnabled;
        TextView messageView;
        Button favorabilityButton;
        Button drunkButton;
        // After these two tests, enabled equals AppData.isSettingsEnabled(); the two-step form
        // changes nothing else.
        if(AppData.isSettingsEnabled())
            settingsEnabled = enabled;
        else
            settingsEnabled = false;
        if(!settingsEnabled)
            enabled = false;
        // All three buttons follow the one flag, so disabling settings blocks both resets and the
        // birthday button together.
        findViewById(R.id.option_favorability_but).setEnabled(enabled);
        findViewById(R.id.option_drunk_but).setEnabled(enabled);
        findViewById(R.id.option_birthday_but).setEnabled(enabled);
        // When disabled, text is drawn in 0x66000000, which is black with alpha 0x66, instead of
        // Color.BLACK. Only these four views get a color.
        if(!enabled) {
            messageView = (TextView)findViewById(R.id.user_birthday_message);
            favorabilityButton = (Button)findViewById(R.id.option_favorability_but);
            drunkButton = (Button)findViewById(R.id.option_drunk_but);
            birthdayView.setTextColor(0x66000000);
            messageView.setTextColor(0x66000000);
            favorabilityButton.setTextColor(0x66000000);
            drunkButton.setTextColor(0x66000000);
        } else {
            messageView = (TextView)findViewById(R.id.user_birthday_message);
            favorabilityButton = (Button)findViewById(R.id.option_favorability_but);
            drunkButton = (Button)findViewById(R.id.option_drunk_but);
            birthdayView.setTextColor(Color.BLACK);
            messageView.setTextColor(Color.BLACK);
            favorabilityButton.setTextColor(Color.BLACK);
            drunkButton.setTextColor(Color.BLACK);
        }
    }

    protected void onStart() {
        super.onStart();
        // The observer stays registered until the next onPause.
        BillingManager.registerObserver(billingObserver);
    }



}
