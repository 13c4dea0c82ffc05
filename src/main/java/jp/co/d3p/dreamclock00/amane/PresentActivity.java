/*
 * Lists presents that can be bought, or taken for free when AppData.isPresentFree() is true, and
 * hands the chosen present back to the calling activity in a result Intent with the extra "give
 * the present". A tap on a row's icon or buy frame reaches onClickItem. In free mode it updates
 * the drink gift state and finishes at once; otherwise it opens dialog 0, whose yes button carries
 * BuyPresentListener. onPurchaseResult stores successful purchases in items, and onPurchaseStart
 * either returns the first stored present or, after a buy-all, rebuilds the list. The static
 * buyAllPending flag links the buy-all dialog to those callbacks.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.DrinkGiftState;
import jp.co.d3p.dreamclock00.amane.data.IntroState;

public class PresentActivity extends PurchaseActivity {
    private PresentBillingObserver billingObserver;
    AppData appData;
    BillingService billingService;
    private Handler handler = new Handler();
    // Set while the buy-all dialog is in use; the list is then rebuilt instead of handing over a present.
    private static boolean buyAllPending = false;
    /**
     * Set by onClickItem or onClickBuyPresentAll before a dialog is shown; dialogs 0 and 2 build
     * their message from it.
     */
    ContentValues selectedItem;

    /**
     * Names a single present by "|プレゼント表記名|". buildPresentItemMessage uses the same format string
     * but names the buy-all entry by "|表記名|".
     */
    private String buildPresentMessage(ContentValues contentvalues) {
        String format = ResourceHelper.getString(this, R.string.buy_present_dialog_message);
        int price = appData.getPrice(contentvalues.getAsString("|プロダクトID|"));
        return String.format(format, contentvalues.getAsString("|プレゼント表記名|"), price);
    }

    /**
     * Counts go to the purchased-present counts under getPresentByProduct(productId). Only
     * PURCHASED results count, and a repeat increments.
     */
    public static void markPurchased(PurchaseResult purchaseresult, String productId) {
        if(purchaseresult == PurchaseResult.PURCHASED) {
            ItemCounts itemcounts = DreamClockApplication.getItemStore().getPresentCounts();
            String key = DreamClockApplication.getAppData().getPresentByProduct(productId);
            if(itemcounts.contains(key))
                itemcounts.increment(key);
            else
                itemcounts.setCount(key, 1);
        }
    }

    private String buildPresentItemMessage(ContentValues contentvalues) {
        String format = ResourceHelper.getString(this, R.string.buy_present_dialog_message);
        int price = appData.getPrice(contentvalues.getAsString("|プロダクトID|"));
        return String.format(format, contentvalues.getAsString("|表記名|"), price);
    }

    // Requests the selected present from the billing service, or shows the offline dialog.
    static boolean purchaseSelectedItem(PresentActivity activity) {
        boolean started = false;
        String productId = activity.selectedItem.getAsString("|プロダクトID|");
        if(ConnectivityUtil.isNetworkConnected(activity.getApplicationContext())) {
            // A false from requestPurchase leaves items and the initialized state untouched and
            // returns false.
            if(activity.billingService.requestPurchase(productId)) {
                activity.items.clear();
                activity.setInitialized(false);
                started = true;
            }
        } else {
            // Id 65536 isn't built in this class's onCreateDialog, so it goes to
            // super.onCreateDialog.
            activity.showDialog(65536);
        }
        return started;
    }

    /**
     * Rebuilds every row from the present list. removeAllViews runs first, so a repeat call
     * replaces the rows instead of adding duplicates.
     */
    private void refreshPresents() {
        LinearLayout holder = (LinearLayout)findViewById(R.id.present_item_holder);
        if(holder != null) {
            holder.removeAllViews();
            LayoutInflater layoutinflater = LayoutInflater.from(this);
            for(ContentValues contentvalues : DreamClockApplication.getAppData().getPresentList().items) {
                LinearLayout row = (LinearLayout)layoutinflater.inflate(R.layout.row_present, null);
                ImageView imageview = (ImageView)row.findViewById(R.id.item_icon);
                if(imageview != null) {
                    String imageName = contentvalues.getAsString("|画像ファイル名|");
                    if(imageName.endsWith(".png"))
                        imageName = imageName.substring(0, imageName.lastIndexOf('.'));
                    // Only the plain drawable is looked up by name, so "cake.png" resolves "cake";
                    // the pressed look is built in code below.
                    int iconId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    Drawable drawable = getResources().getDrawable(iconId);
                    Drawable pressedOverlay = getResources().getDrawable(R.drawable.item_present_pressed);
                    // The pressed look is the icon with item_present_pressed layered on top,
                    // because later drawables in the array draw over earlier ones.
                    LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[] {
                        drawable, pressedOverlay
                    });
                    StateListDrawable stateDrawable = new StateListDrawable();
                    Matrix matrix = new Matrix();
                    matrix.postScale(1.2F, 1.2F);
                    // A StateListDrawable uses the first entry that matches, so the pressed layer
                    // is added before the not-pressed plain icon.
                    stateDrawable.addState(new int[] {
                        android.R.attr.state_pressed
                    }, pressedDrawable);
                    stateDrawable.addState(new int[] {
                        -android.R.attr.state_pressed
                    }, drawable);
                    imageview.setScaleType(ImageView.ScaleType.MATRIX);
                    imageview.setImageDrawable(stateDrawable);
                    imageview.setImageMatrix(matrix);
                    imageview.setTag(R.string.tag_item_information, contentvalues);
                }
                LinearLayout buyFrame = (LinearLayout)row.findViewById(R.id.item_buy_frame);
                if(buyFrame != null)
                    buyFrame.setTag(R.string.tag_item_information, contentvalues);
                TextView textview = (TextView)row.findViewById(R.id.item_name);
                if(textview != null)
                    textview.setText(contentvalues.getAsString("|プレゼント表記名|"));
                TextView priceView = (TextView)row.findViewById(R.id.item_price);
                // Free mode shows the red free label on every row instead of a price. Otherwise
                // the price is the integer plus the monetary unit, so 100 prints "100" followed by
                // the unit string.
                if(priceView != null && AppData.isPresentFree()) {
                    priceView.setTextColor(Color.RED);
                    priceView.setText(R.string.list_present_free);
                } else if(priceView != null) {
                    priceView.setText(Integer.toString(appData.getPrice(contentvalues.getAsString("|プロダクトID|"))));
                    priceView.append(ResourceHelper.getString(this, R.string.monetary_unit));
                }
                // Only the first row added hides its spacer, so spacing appears between rows only.
                if(holder.getChildCount() <= 0) {
                    View view = row.findViewById(R.id.present_spacer);
                    if(view != null)
                        view.setVisibility(View.GONE);
                }
                holder.addView(row);
            }

        }
        // In free mode the buy-all button is hidden. Otherwise its label is the text
        // plus a price. setText resets the label on each row, so with several rows the last row's
        // price shows.
        Button button = (Button)findViewById(R.id.buy_present_all_button);
        if(button != null && AppData.isPresentFree()) {
            button.setVisibility(View.GONE);
        } else {
            for(ContentValues allValues : DreamClockApplication.getAppData().getPresentAllList().items)
                if(button != null) {
                    int price = appData.getPrice(allValues.getAsString("|プロダクトID|"));
                    button.setText(ResourceHelper.getString(this, R.string.buy_present_all));
                    button.append(Integer.toString(price));
                }

        }
    }

    /**
     * Without a pending buy-all or any stored record, nothing happens. After a buy-all, the list
     * is rebuilt and the flag cleared. Otherwise the first record's product is turned into a
     * present and returned.
     */
    protected final void onPurchaseStart() {
        if(buyAllPending) {
            refreshPresents();
            buyAllPending = false;
        } else if(!items.isEmpty()) {
            Intent intent = new Intent();
            String productId = items.get(0).getProductId();
            String present = appData.getPresentByProduct(productId);
            // A product with no present name, or with a negative index, still finishes the
            // activity, but without setting a result.
            if(present != null && appData.getPresentIndex(present) >= 0) {
                DrinkGiftState drinkgiftstate = appData.getDrinkGiftState();
                int presentIndex = appData.getPresentIndex(present);
                // The gift state is written and saved only when it would change. An active state
                // already at index 2, with the present also at index 2, skips the save; an
                // inactive state or a different index sets active and the new index.
                if(!drinkgiftstate.active || drinkgiftstate.presentIndex != presentIndex) {
                    drinkgiftstate.active = true;
                	drinkgiftstate.presentIndex = presentIndex;
                	appData.save(this);
                }
                // The caller reads the present name from the "give the present" extra.
                intent.putExtra("give the present", present);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    protected final void onPurchaseResult(boolean success, String productId) {
        if(success) {
            // Records are stored with quantity 1 and the current time, and onPurchaseStart reads
            // only items.get(0).
            items.add(new PurchaseRecord(PurchaseResult.PURCHASED, productId, 1, System.currentTimeMillis(), null));
        } else if(buyAllPending) {
            // A buy-all that was not bought ends here, with nothing to rebuild.
            buyAllPending = false;
        }
    }

    /**
     * Back on key-down always goes to onClickBackButton and is consumed, so it does nothing while
     * isInitialized() is false.
     */
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        if(keyevent.getAction() == KeyEvent.ACTION_DOWN)
            switch(keyevent.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    onClickBackButton(null);
                    return true;
            }
        return super.dispatchKeyEvent(keyevent);
    }

    public void onClickBackButton(View view) {
        if(isInitialized())
            finish();
    }

    public void onClickBuyPresentAll(View view) {
        // In free mode, buy-all taps are ignored; refreshPresents also hides the button in that
        // mode.
        if(AppData.isPresentFree())
            return;

        ContentValues contentvalues = null;
        // The loop keeps the last row of the buy-all list, so with several rows the last one is
        // offered. An empty list leaves contentvalues null, and nothing is shown.
        for(ContentValues row : DreamClockApplication.getAppData().getPresentAllList().items)
            contentvalues = row;
        if(contentvalues != null) {
            selectedItem = contentvalues;
            // Set on every showing: onCreateDialog sets it only when the dialog is first made.
            buyAllPending = true;
            showDialog(2);
        }
    }

    public void onClickItem(View view) {
        Object tag = view.getTag(R.string.tag_item_information);
        // Views that carry no ContentValues tag open nothing, but they still clear buyAllPending
        // below.
        if(tag != null && (tag instanceof ContentValues)) {
            selectedItem = (ContentValues)tag;
            // Free mode skips billing and does the same handover as onPurchaseStart: it updates
            // and saves the drink gift state if needed, sets the result and finishes.
            if(AppData.isPresentFree()) {

                Intent intent = new Intent();
                String productId = selectedItem.getAsString("|プロダクトID|");
                String present = appData.getPresentByProduct(productId);
                if(present != null && appData.getPresentIndex(present) >= 0) {
                    DrinkGiftState drinkgiftstate = appData.getDrinkGiftState();
                    int presentIndex = appData.getPresentIndex(present);
                    if(!drinkgiftstate.active || drinkgiftstate.presentIndex != presentIndex) {
                        drinkgiftstate.active = true;
                        drinkgiftstate.presentIndex = presentIndex;
                        appData.save(this);
                    }
                    intent.putExtra("give the present", present);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                showDialog(0);
            }
        }
        // Every tap here ends buy-all mode, so a later onPurchaseStart hands over a present
        // instead of rebuilding the list.
        buyAllPending = false;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.present);
        appData = DreamClockApplication.getAppData();
        billingObserver = new PresentBillingObserver(this, this, handler);
        billingService = ((DreamClockApplication) getApplication()).getBillingService();
        refreshPresents();
        IntroState introstate = appData.getIntroState();
        // The present info dialog shows only once, because presentInfoShown is set and saved right
        // after it is first shown.
        if(!introstate.presentInfoShown) {
            showDialog(3);
            introstate.presentInfoShown = true;
            appData.save(this);
        }
        // Reset because the static flag would otherwise carry over from an earlier instance of
        // this screen.
        buyAllPending = false;
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if(id == 0) {
            // The "no" label sits on the positive button with no listener, and the "yes" label on
            // the negative button with BuyPresentListener.
            dialog = new AlertDialog.Builder(this).
            		setMessage(buildPresentMessage(selectedItem)).
            		setPositiveButton(R.string.buy_present_dialog_no, null).
                    setNegativeButton(R.string.buy_present_dialog_yes, new BuyPresentListener(this)).
                    create();
        } else if(id == 1) {
            // In this dialog, yes is the positive button and carries ConfirmBuyPresentListener.
            dialog = new AlertDialog.Builder(this).
            		setMessage(R.string.confirm_buy_present_dialog_message).
                    setPositiveButton(R.string.confirm_buy_present_dialog_yes, new ConfirmBuyPresentListener(this)).
                    setNegativeButton(R.string.confirm_buy_present_dialog_no, null).
                    create();
        } else if(id == 2) {
			dialog = new AlertDialog.Builder(this).
                    setMessage(buildPresentItemMessage(selectedItem)).
                    setPositiveButton(R.string.buy_present_dialog_no, null).
                    setNegativeButton(R.string.buy_present_dialog_yes, new BuyPresentAllListener(this)).
                    create();
            buyAllPending = true;
        } else if(id == 3) {
 			// Dialog 3 has one OK button with no listener, and onCreate shows it on first visit.
 			dialog = new AlertDialog.Builder(this).
                     setTitle(R.string.info_present_all_title).
                     setMessage(R.string.info_present_all).
                     setPositiveButton(R.string.info_present_all_ok, null).
                     create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Dialogs 0 and 2 are cached after creation, so their messages are rebuilt here from the
     * current selectedItem each time they are shown.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        if(id == 0 && (dialog instanceof AlertDialog))
            ((AlertDialog)dialog).setMessage(buildPresentMessage(selectedItem));
        else
            if(id == 2 && (dialog instanceof AlertDialog))
                ((AlertDialog)dialog).setMessage(buildPresentItemMessage(selectedItem));
    }

    @Override
    protected void onStart() {
        super.onStart();
        BillingManager.registerObserver(billingObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(isFinishing()) {
            BillingManager.unregisterObserver();
        }
    }
}
