/*
 * Lists purchasable packages as inflated rows. Each row, icon and buy frame is tagged with its
 * ContentValues, so a tap on one of them reaches onClickItem, which opens a confirmation dialog
 * whose yes button carries BuyPackageListener. purchaseSelectedItem asks the billing service for
 * the product, then clears the stored records and marks the screen uninitialized, which blocks
 * Back while isInitialized() is false. onPurchaseResult reports a success through the billing
 * observer and redraws every row whose name matches a record's package label. Ownership lives in
 * the item store's package counts: markPurchased raises them, and a row counts as owned when its
 * count is above 0.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.d3p.dreamclock00.amane.data.AppData;

public class PackageShopActivity extends PurchaseActivity {
    private PackageShopBillingObserver billingObserver;
    private AppData appData;
    BillingService billingService;
    private Handler handler = new Handler();
    /**
     * Set by onClickItem before dialog 0 is shown; both dialog callbacks build their message from
     * it.
     */
    ContentValues selectedItem;

    private String buildPurchaseMessage(ContentValues contentvalues) {
        String format = ResourceHelper.getString(this, R.string.buy_package_dialog_message);
        // The price is looked up by the "|プロダクトID|" key, and the format receives the "|表記名|"
        // string followed by the integer price.
        int price = appData.getPrice(contentvalues.getAsString("|プロダクトID|"));
        return String.format(format, contentvalues.getAsString("|表記名|"), price);
    }

    /**
     * Row state is driven by one flag. When purchased, the icon and buy frame stop being clickable
     * and the price shows the red purchased label; otherwise it shows the price plus the monetary
     * unit, so a price of 300 prints "300" followed by the unit string.
     */
    private void updateItemView(LinearLayout linearlayout, ContentValues contentvalues, boolean purchased) {
        ImageView imageview = (ImageView)linearlayout.findViewById(R.id.item_icon);
        if(imageview != null)
            imageview.setClickable(! purchased);
        LinearLayout buyFrame = (LinearLayout)linearlayout.findViewById(R.id.item_buy_frame);
        if(buyFrame != null)
            buyFrame.setClickable(! purchased);
        TextView textview = (TextView)linearlayout.findViewById(R.id.item_price);
        // Returning here keeps the clickability change already applied and skips only the price
        // text.
        if(textview == null)
            return;
        if(purchased) {
            textview.setTextColor(Color.RED);
            textview.setText(R.string.purchased);
        } else {
            textview.setText(Integer.toString(appData.getPrice(contentvalues.getAsString("|プロダクトID|"))));
            textview.append(ResourceHelper.getString(this, R.string.monetary_unit));
        }
    }

    /**
     * Only PURCHASED results change the counts. The first purchase of a label sets its count to 1
     * and each later one increments it, so 1 becomes 2. The key is getPackageLabel(productId), and
     * rows read their count by their own "|表記名|", so a row sees the purchase only when the two
     * strings are equal.
     */
    public static void markPurchased(PurchaseResult purchaseresult, String productId) {
        if(purchaseresult == PurchaseResult.PURCHASED) {
            ItemCounts itemcounts = DreamClockApplication.getItemStore().getPackageCounts();
            String key = DreamClockApplication.getAppData().getPackageLabel(productId);
            if(itemcounts.contains(key))
                itemcounts.increment(key);
            else
                itemcounts.setCount(key, 1);
        }
    }

    // Requests the selected package from the billing service, or shows the offline dialog.
    static boolean purchaseSelectedItem(PackageShopActivity activity) {
        boolean started = false;
        String productId = activity.selectedItem.getAsString("|プロダクトID|");
        if(ConnectivityUtil.isNetworkConnected(activity.getApplicationContext())) {
            // Records are cleared and the screen marked uninitialized only when requestPurchase
            // returns true. A false return changes nothing and the method returns false.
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
     * Nothing happens on this screen when a purchase starts.
     */
    protected final void onPurchaseStart() {
    }

    protected final void onPurchaseResult(boolean success, String productId) {
        if(success) {
            // A success is reported with quantity 1 and the current time, and then the
            // "purchase_info_checked" flag is cleared through clearPurchaseFlag.
            billingObserver.notifyPurchaseState(PurchaseResult.PURCHASED, productId, 1, System.currentTimeMillis(), null);
            clearPurchaseFlag(this, "purchase_info_checked");
        }
        ItemCounts itemcounts = DreamClockApplication.getItemStore().getPackageCounts();
        LinearLayout holder = (LinearLayout)findViewById(R.id.package_item_holder);
        // Each record's product maps to a package label, and its count decides whether it is
        // purchased. Every row whose "|表記名|" equals that label is redrawn, so rows with no
        // matching record stay as they were, and an empty items list changes no row.
        for(PurchaseRecord purchaserecord : items) {
            String purchasedId = purchaserecord.getProductId();
            String packageName = appData.getPackageLabel(purchasedId);
            boolean purchased = false;
            if(itemcounts.getCount(packageName) > 0)
                purchased = true;
            if(holder != null)
                for(int i = 0; i < holder.getChildCount(); i++) {
                    LinearLayout row = (LinearLayout)holder.getChildAt(i);
                    Object tag = row.getTag(R.string.tag_item_information);
                    if(tag != null && (tag instanceof ContentValues)) {
                        ContentValues contentvalues = (ContentValues)tag;
                        if(packageName.equals(contentvalues.getAsString("|表記名|")))
                            updateItemView(row, contentvalues, purchased);
                    }
                }
        }

    }

    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        // Back on key-down is consumed even when onClickBackButton does not finish, so back does
        // nothing until initialized.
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

    /**
     * Views that carry no ContentValues tag are ignored.
     */
    public void onClickItem(View view) {
        Object tag = view.getTag(R.string.tag_item_information);
        if(tag != null && (tag instanceof ContentValues)) {
            selectedItem = (ContentValues)tag;
            showDialog(0);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.package_shop);
        appData = DreamClockApplication.getAppData();
        billingObserver = new PackageShopBillingObserver(this, this, handler);
        billingService = ((DreamClockApplication) getApplication()).getBillingService();
        // Rows are built once here from the package list, and each row's owned state comes from
        // the package counts read by its "|表記名|".
        LinearLayout holder = (LinearLayout)findViewById(R.id.package_item_holder);
        if(holder != null) {
            LayoutInflater layoutinflater = LayoutInflater.from(this);
            ItemCounts itemcounts = DreamClockApplication.getItemStore().getPackageCounts();
            for(ContentValues contentvalues : DreamClockApplication.getAppData().getPackageList().items) {
                LinearLayout row = (LinearLayout)layoutinflater.inflate(R.layout.row_package, null);
                boolean purchased;
                if(itemcounts.getCount(contentvalues.getAsString("|表記名|")) > 0)
                    purchased = true;
                else
                    purchased = false;
                row.setTag(R.string.tag_item_information, contentvalues);
                ImageView imageview = (ImageView)row.findViewById(R.id.item_icon);
                if(imageview != null) {
                    // A "|画像ファイル名|" of "box.png" becomes "box", and the drawable "box_selector" is
                    // looked up; getIdentifier returns 0 when no such drawable exists.
                    String imageName = contentvalues.getAsString("|画像ファイル名|");
                    if(imageName.endsWith(".png"))
                        imageName = imageName.substring(0, imageName.lastIndexOf('.'));
                    int iconId = getResources().getIdentifier(imageName + "_selector", "drawable", getPackageName());
                    Matrix matrix = new Matrix();
                    // With the MATRIX scale type, a 1.2 scale with no pivot draws the icon 20%
                    // larger, growing from the top-left corner.
                    matrix.postScale(1.2F, 1.2F);
                    imageview.setScaleType(ImageView.ScaleType.MATRIX);
                    imageview.setImageResource(iconId);
                    imageview.setImageMatrix(matrix);
                    // The icon and buy frame carry the same tag as the row, so onClickItem can
                    // read the item from whichever of them was tapped.
                    imageview.setTag(R.string.tag_item_information, contentvalues);
                }
                LinearLayout buyFrame = (LinearLayout)row.findViewById(R.id.item_buy_frame);
                if(buyFrame != null)
                    buyFrame.setTag(R.string.tag_item_information, contentvalues);
                TextView textview = (TextView)row.findViewById(R.id.item_name);
                if(textview != null)
                    textview.setText(contentvalues.getAsString("|表記名|"));
                updateItemView(row, contentvalues, purchased);
                // Only the first row hides its spacer, so spacers appear only between rows.
                if(holder.getChildCount() <= 0) {
                    View spacer = row.findViewById(R.id.package_spacer);
                    if(spacer != null)
                        spacer.setVisibility(View.GONE);
                }
                holder.addView(row);
            }

        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if(id == 0) {
            // The "no" label sits on the positive button with no listener, and the "yes" label on
            // the negative button with BuyPackageListener. Other ids go to the superclass.
            dialog = new AlertDialog.Builder(this).setMessage(buildPurchaseMessage(selectedItem)).setPositiveButton(R.string.buy_package_dialog_no, null).setNegativeButton(R.string.buy_package_dialog_yes, new BuyPackageListener(this)).create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    protected void onPause() {
        super.onPause();
        // Unregistering only when finishing keeps the observer registered across pauses that don't
        // end the activity.
        if(isFinishing()) {
            BillingManager.unregisterObserver();
        }
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 0 is created once and reused by showDialog, so its message is rebuilt here from
        // the current selectedItem.
        if(id == 0 && (dialog instanceof AlertDialog))
            ((AlertDialog)dialog).setMessage(buildPurchaseMessage(selectedItem));
    }

    protected void onStart() {
        super.onStart();
        BillingManager.registerObserver(billingObserver);
    }
}
