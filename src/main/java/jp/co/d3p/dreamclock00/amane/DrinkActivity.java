/*
 * Lists drinks from the app data with an icon, name and price for each, and returns the chosen
 * drink id to the caller as the "give the drink" extra. In free mode a tap records the drink in
 * DrinkGiftState and finishes at once. Otherwise a tap opens a buy dialog handled by
 * DrinkPurchaseListener. onPurchaseResult queues a successful purchase in items, and
 * onPurchaseStart turns the first queued record into the same gift state and result. The static
 * awaitingPresentPurchase flag marks a drink-set purchase, for which onPurchaseStart only rebuilds
 * the list. The billing observer is registered in onStart and unregistered in onStop only when
 * finishing.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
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

public class DrinkActivity extends PurchaseActivity {

    /**
     * Static, so it is shared by every instance of this screen; onCreate resets it to false.
     */
    static private boolean awaitingPresentPurchase = false;

    AppData gameData = null;

    private Handler handler = new Handler();

    private BillingObserver billingObserver = null;
    BillingService billingService = null;

    /**
     * Only PURCHASED results change the counts. The product id is mapped to a drink id, whose
     * count becomes 1 on a first purchase and is incremented after that, e.g. 1 then 2.
     */
    public static void recordPurchase(PurchaseResult result, String productId) {
    if (result != PurchaseResult.PURCHASED) {
        return;
    }

    ItemCounts itemCounts = DreamClockApplication.getItemStore().getDrinkCounts();
    AppData appData = DreamClockApplication.getAppData();
    String itemId = appData.getDrinkId(productId);
    if (itemCounts.contains(itemId)) {
        itemCounts.increment(itemId);
    }
    else {
        itemCounts.setCount(itemId, 1);
    }
    }

    // 選択中の商品の購入を要求する. ネットワークに繋がっていなければエラーダイアログを表示.
    static boolean purchaseSelectedItem(DrinkActivity activity) {
    // Returns true only when the billing service accepts the request; in that case the queued
    // records are cleared and the screen is marked uninitialized, which onClickBackButton checks.
    boolean requested = false;
    String productId = activity.selectedItem.getAsString("|\u30d7\u30ed\u30c0\u30af\u30c8ID|");
    if (ConnectivityUtil.isNetworkConnected(activity.getApplicationContext())) {
        if (activity.billingService.requestPurchase(productId)) {
            activity.items.clear();
            activity.setInitialized(false);
            requested = true;
        }
    } else {
        // Without a network this shows dialog 65536, which onCreateDialog passes to the superclass
        // through its default branch.
        activity.showDialog(65536);
    }
    return requested;
    }

    private void populateDrinkList() {
    LinearLayout itemHolder = (LinearLayout)findViewById(R.id.drink_item_holder);

    if (itemHolder != null) {

    // Clears old rows first, so rebuilding the list from onPurchaseStart does not add duplicates.
    itemHolder.removeAllViews();

    LayoutInflater inflater = LayoutInflater.from(this);

    ContentValuesList sourceList = DreamClockApplication.getAppData().getDrinkList();

    for (ContentValues item : sourceList.items) {
        // レイアウト生成.
        LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_drink, null);

        // アイコン設定.
        ImageView icon = (ImageView)row.findViewById(R.id.item_icon);
        if (icon != null) {

        String resourceName = item.getAsString("|\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u540d|");
        // getIdentifier needs a bare resource name, so a trailing ".png" is cut at the last dot,
        // e.g. "icon.png" becomes "icon".
        if (resourceName.endsWith(".png"))
        {
            int lastDot = resourceName.lastIndexOf('.');
            resourceName = resourceName.substring(0, lastDot);

        }

        int resourceId = getResources().getIdentifier(resourceName,
                "drawable", getPackageName());

        Drawable iconDrawable = getResources().getDrawable(resourceId);
        Drawable overlayDrawable = getResources().getDrawable(R.drawable.item_present_pressed);
        // The pressed image is the icon with the pressed overlay drawn on top of it.
        LayerDrawable pressedDrawable = new LayerDrawable( new Drawable[] { iconDrawable, overlayDrawable});

        StateListDrawable stateDrawable = new StateListDrawable();

        Matrix matrix = new Matrix();
        // With the MATRIX scale type, the icon is drawn at 120% scaled from its top-left corner.
        matrix.postScale(1.2F ,1.2F );

        // The pressed state is added first because StateListDrawable uses the first state that
        // matches.
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        stateDrawable.addState( new int[] { -android.R.attr.state_pressed }, iconDrawable);

        icon.setScaleType(ImageView.ScaleType.MATRIX);
        icon.setImageDrawable(stateDrawable);
        icon.setImageMatrix(matrix);
        // The icon and the buy frame both carry the row's item, so onClickItem can recover it from
        // whichever view was tapped.
        icon.setTag(R.string.tag_item_information, item);
        }

        // 配置.
        LinearLayout linearLayout = (LinearLayout)row.findViewById(R.id.item_buy_frame);
        if (linearLayout != null) {
        linearLayout.setTag(R.string.tag_item_information, item);
        }

        // 表記名設定.
        TextView itemName = (TextView)row.findViewById(R.id.item_name);
        if (itemName != null) {
        itemName.setText(item.getAsString("|\u30c9\u30ea\u30f3\u30af\u8868\u8a18\u540d|"));
        }

        // 値段設定.
        TextView itemPrice = (TextView)row.findViewById(R.id.item_price);
        // The price and currency unit are shown when not in free mode. In free mode a red free
        // label is shown instead. A row with no price view gets neither.
        if ((itemPrice == null) || (AppData.isFreeMode() == false))
        {
        if (itemPrice != null) 
        {
            int price = gameData.getPrice(item.getAsString("|\u30d7\u30ed\u30c0\u30af\u30c8ID|"));

            itemPrice.setText(Integer.toString(price));
            itemPrice.append(ResourceHelper.getString(this, R.string.monetary_unit));
        }
        }
        else
        {
        itemPrice.setTextColor(Color.RED);
            itemPrice.setText( R.string.list_drink_free);
        }

            // 先頭の行はスペーサーを隠す.
        if ( itemHolder.getChildCount() <= 0 )
        {
            View spacer = row.findViewById(R.id.drink_spacer);

            if (spacer != null) {
                spacer.setVisibility(View.GONE);
            }
        }

        itemHolder.addView(row);
    }
    }

    // In free mode the buy-all button is hidden, and the method returns before any set price is
    // looked up.
    Button buyAllButton = (Button)findViewById(R.id.buy_drink_all_button);
    if ( ( buyAllButton != null )
        &&
        ( AppData.isFreeMode() ) )
    {
        buyAllButton.setVisibility(View.GONE);
        return;
    }

    ContentValuesList drinkSetList = DreamClockApplication.getAppData().getDrinkSetList();

    // Each set overwrites the button text, so the button ends up showing the last set's price,
    // which is the set onClickBuyDrinkAll picks.
    for ( ContentValues drinkSet : drinkSetList.items ) {
        if ( buyAllButton != null )
        {
            int drinkSetPrice =  gameData.getPrice(drinkSet.getAsString("|\u30d7\u30ed\u30c0\u30af\u30c8ID|"));

            buyAllButton.setText(ResourceHelper.getString(this, R.string.buy_drink_all));
            buyAllButton.append( Integer.toString( drinkSetPrice ) );
        }
    }
    }

    /**
     * Only views tagged with a ContentValues item are handled; other taps are ignored.
     */
    public void onClickItem(View view) {
    Object information = view.getTag(R.string.tag_item_information);
    if ((information != null) && (information instanceof ContentValues)) {

    selectedItem = (ContentValues)information;

    // お金以外で購入.
    if (AppData.isFreeMode())
    {
        Intent result = new Intent();

        String productId = selectedItem.getAsString("|\u30d7\u30ed\u30c0\u30af\u30c8ID|");
        String drinkId = gameData.getDrinkId(productId);

        // プレゼントがあるかないかチェック.
        if ( ( drinkId != null ) && ( gameData.getDrinkIndex(drinkId) >= 0 ) )
        {
            DrinkGiftState giftState = gameData.getDrinkGiftState();

            int seq = gameData.getDrinkIndex(drinkId);

            if ( giftState.hasDrink != true || giftState.drinkIndex != seq) {
                   giftState.hasDrink = true;
                giftState.drinkIndex = seq;
                 gameData.save(this);
            }

            // The result is set only when the product maps to a listed drink; otherwise the screen
            // finishes with the default cancelled result.
            result.putExtra("give the drink", drinkId);
            setResult(Activity.RESULT_OK, result);
        }

        finish();
    }
    // 購入ダイアログ表示.
    else
    {
        // In paid mode the tap only opens the buy dialog, and onPrepareDialog fills in the current
        // item's message.
        showDialog(DIALOG_ID_BUY_DRINK);    
    }
    }

        awaitingPresentPurchase = false;
    }

    ContentValues selectedItem = null;

    public void onClickBuyDrinkAll(View view) {
       if ( AppData.isFreeMode() )
   {
       return;
   }

    // The loop leaves the last drink set in the list; an empty list returns without doing
    // anything.
    ContentValues lastDrinkSet = null;

    ContentValuesList drinkSetList = DreamClockApplication.getAppData().getDrinkSetList();

    for ( ContentValues drinkSet : drinkSetList.items ) {
        lastDrinkSet = drinkSet;
    }

    if (lastDrinkSet == null) {
        return;
    }

    selectedItem = lastDrinkSet;

    // Set on every showing: onCreateDialog sets it only when the dialog is first made.
    awaitingPresentPurchase = true;
    showDialog(DIALOG_ID_PRESENT_DRINK);
    }

    /**
     * Back does nothing while the screen is marked uninitialized, e.g. after purchaseSelectedItem
     * has sent a request.
     */
    public void onClickBackButton(View view) {
    if (isInitialized() != false) {
            finish();
        }
    }

    private String buildBuyDrinkMessage( ContentValues purchaseTarget ) {
    String format = ResourceHelper.getString(this, R.string.buy_drink_dialog_message);

    int price = gameData.getPrice(purchaseTarget.getAsString("|\u30d7\u30ed\u30c0\u30af\u30c8ID|"));

    return String.format(format, purchaseTarget.getAsString("|\u30c9\u30ea\u30f3\u30af\u8868\u8a18\u540d|"), price);
    }

    /**
     * Uses the same message format as buildBuyDrinkMessage, but reads the display name from the
     * set row's own key.
     */
    private String buildPresentMessage( ContentValues purchaseTarget ) {
    String format = ResourceHelper.getString(this, R.string.buy_drink_dialog_message);

    int price = gameData.getPrice(purchaseTarget.getAsString("|\u30d7\u30ed\u30c0\u30af\u30c8ID|"));

    return String.format(format, purchaseTarget.getAsString("|\u8868\u8a18\u540d|"), price);
    }

    /**
     * showDialog builds each dialog once per id and reuses it, which is why onPrepareDialog
     * refreshes the messages.
     */
    static private final int DIALOG_ID_BUY_DRINK = 0;
    static private final int DIALOG_ID_CONFIRM_BUY_DRINK = 1;
    static private final int DIALOG_ID_PRESENT_DRINK = 2;
    static private final int DIALOG_ID_INFO_DRINK_ALL = 3;

    @Override
    protected Dialog onCreateDialog( int id )
    {
    Dialog dialog = null;

    switch ( id )
    {
    case ( DIALOG_ID_BUY_DRINK ):
        {
        // DrinkPurchaseListener is attached to the button labelled with the yes string; the other
        // button only closes the dialog.
        dialog = new AlertDialog.Builder(this)
            .setMessage(buildBuyDrinkMessage(selectedItem))
            .setPositiveButton(R.string.buy_drink_dialog_no, null)
            .setNegativeButton(
                R.string.buy_drink_dialog_yes,
                new DrinkPurchaseListener(this)
                ).create();

        break;
        }
    case ( DIALOG_ID_CONFIRM_BUY_DRINK ):
        {
        dialog = new AlertDialog.Builder(this)   
                .setMessage(R.string.confirm_buy_drink_dialog_message)
            .setPositiveButton(R.string.confirm_buy_drink_dialog_yes, new ConfirmPurchaseListener(this))
            .setNegativeButton(R.string.confirm_buy_drink_dialog_no, null)
            .create();

        break;
        }
    case ( DIALOG_ID_PRESENT_DRINK ):
        {
        dialog  = new AlertDialog.Builder(this)
            .setMessage(buildPresentMessage(selectedItem))
            .setPositiveButton(R.string.buy_present_dialog_no, null)
            .setNegativeButton(
                R.string.buy_present_dialog_yes,
                new PresentPurchaseListener(this)
                ).create();

        awaitingPresentPurchase = true;

        break;
        }
    case ( DIALOG_ID_INFO_DRINK_ALL ):
        {
        dialog  = new AlertDialog.Builder(this)
            .setTitle(R.string.info_drink_all_title)
            .setMessage(R.string.info_drink_all)
            .setPositiveButton(R.string.info_drink_all_ok, null)
            .create();

        break;
        }
    default :
        {
        dialog = super.onCreateDialog( id );

        break;
        }
    }

    return dialog;
    }

    /**
     * Rebuilds the message on every showing from the current selectedItem, because the cached
     * dialog still holds the text of the item it was first built for.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    if ((id == DIALOG_ID_BUY_DRINK)
        && (dialog instanceof AlertDialog))    {
                ((AlertDialog)dialog).setMessage(buildBuyDrinkMessage(selectedItem));
      } else if ((id == DIALOG_ID_PRESENT_DRINK)
                  && (dialog instanceof AlertDialog)) {
              ((AlertDialog)dialog).setMessage(buildPresentMessage(selectedItem));
          }
    }

    /**
     * A back-key press is routed to onClickBackButton and consumed, even when that does not finish
     * the screen; every other key event goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    boolean result = true;

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK: {
            onClickBackButton(null);
            break;
            }
        default: {
                result = super.dispatchKeyEvent(event);
            break;
            }
        }
    } else {
        result = super.dispatchKeyEvent(event);
    }

    return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.drink);

    gameData = DreamClockApplication.getAppData();
    billingObserver = new BillingObserver(this, this, handler);
    billingService = ((DreamClockApplication)getApplication()).getBillingService();

    // The list must be built after gameData is assigned, because price lookups read it.
    populateDrinkList();

    IntroState state = gameData.getIntroState();
    // The info dialog appears only the first time, because the flag is saved right after showing
    // it.
    if (state.drinkInfoShown == false) {
        showDialog(DIALOG_ID_INFO_DRINK_ALL);

        state.drinkInfoShown = true;
        gameData.save(this);
    }

    awaitingPresentPurchase = false;
    }

    @Override
    protected void onStart() {
    super.onStart();

    BillingManager.registerObserver(billingObserver);
    }

    @Override
    protected void onStop() {
    super.onStop();

    // Unregistering only when finishing keeps the observer across a plain stop, and onStart
    // registers it again.
    if (isFinishing() != false) {
        BillingManager.unregisterObserver();
    }
    }

    /**
     * A success queues a record for one unit of the product, stamped with the current time. A
     * failure during a set purchase only clears the flag.
     */
    @Override
    protected final void onPurchaseResult(boolean success, String productId) {
    if (success) {
        items.add(
                new PurchaseRecord(
                PurchaseResult.PURCHASED,
                productId,
                1,
                System.currentTimeMillis(),
                null
                )
                );

        } else if (awaitingPresentPurchase) {
        // A set that was not bought leaves nothing to rebuild.
        awaitingPresentPurchase = false;
        }
    }

    /**
     * A set purchase only refreshes the list. Otherwise only the first queued record decides the
     * drink that is returned.
     */
    @Override
    protected final void onPurchaseStart() {
    if (awaitingPresentPurchase) {
        populateDrinkList();
        awaitingPresentPurchase = false;
    } else if (items.isEmpty() == false) {
        Intent result = new Intent();

        String productId = items.get(0).getProductId();
        String drinkId = gameData.getDrinkId(productId);
        if ((drinkId != null) && (gameData.getDrinkIndex(drinkId) >= 0)) {
        DrinkGiftState state = gameData.getDrinkGiftState();

        int seq = gameData.getDrinkIndex(drinkId);

        if ((state.hasDrink != true) || (state.drinkIndex != seq)) {
            state.hasDrink = true;
            state.drinkIndex  = seq;
            gameData.save(this);
        }

        result.putExtra("give the drink", drinkId);
        setResult(Activity.RESULT_OK, result);
        }

        finish();
    }
    }
}
