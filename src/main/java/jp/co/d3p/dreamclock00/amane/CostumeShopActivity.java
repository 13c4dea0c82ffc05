/*
 * Lists each paid costume with its price or a purchased mark and lets the user buy one costume or
 * the buy-all item. Rows are refreshed as billing results arrive. Each row view carries its
 * catalog entry as a tag, which onClickItem passes to dialog 0 through selectedItem. The buy-all
 * path sets the static refreshPending flag and shows dialog 1. When a result arrives, a pending
 * flag triggers a full rebuild through populateShop; otherwise only the rows matching records in
 * items are rebound by bindCostumeRow. The static record helpers toggle ItemStore counts for
 * costume and package purchases.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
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

public class CostumeShopActivity extends PurchaseActivity {
	/**
	 * Static, so it outlives an activity instance. onCreate clears it, and onClickItem resets it
	 * whenever a single item is chosen.
	 */
	private static boolean refreshPending = false;
	
	private AppData appData = null;					// アプリデータ取得
	private Handler handler = new Handler();
	private ShopBillingObserver shopBillingObserver = null;
	
	BillingService billingService = null;
	
	/**
	 * Set to true by bindCostumeRow as soon as any one row is bound as purchased, and by the
	 * partial refresh in onPurchaseResult. populateShop hides the buy-all button while it is true.
	 */
	private boolean allPurchased = false;
	/**
	 * The catalog entry behind the open buy dialog. Both dialog messages are built from it.
	 */
	ContentValues selectedItem = null;
	
	/**
	 * String.format fills the template with the display name and then the price that appData gives
	 * for the entry's product ID.
	 */
	private String buildBuyCostumeMessage(ContentValues item) {
		String template = ResourceHelper.getString(
				this, R.string.buy_costume_dialog_message);
		int price = appData.getPrice(item.getAsString("|プロダクトID|"));
		return String.format(template, item.getAsString("|表記名|"), price);
	}
	
	private void bindCostumeRow(LinearLayout charaRow, ContentValues item, boolean purchased) {
		// プレミアムモードの場合はアイコンがクリック不可
		ImageView imageView = (ImageView) charaRow.findViewById(R.id.item_icon);
		// Full unlock overrides the caller's purchased argument, so every row then shows as
		// purchased and cannot be tapped.
		if (AppData.isAllUnlocked())
			purchased = true;
		if (imageView != null)
			imageView.setClickable(purchased == false);
		
		// プレミアムモードの場合は購入エリアがクリック不可
		LinearLayout layout = (LinearLayout) charaRow.findViewById(R.id.item_buy_frame);
		if (layout != null)
			layout.setClickable(purchased == false);
		
		// プレミアムモードの場合はPurchasedテキストが表示
		// 購入済と未購入で条件がわかれる
		TextView textView = (TextView) charaRow.findViewById(R.id.item_price);
		if (textView != null) {
			// A purchased row shows the red purchased label. Any other row shows the price with
			// the currency unit appended, so a price of 300 gives "300" followed by the unit
			// string.
			if (purchased) {
				textView.setTextColor(Color.RED);
				textView.setText(R.string.purchased);
				allPurchased = true;
			} else {
				textView.setText(Integer.toString(appData.getPrice(item.getAsString("|プロダクトID|"))));
				textView.append(ResourceHelper.getString(this, R.string.monetary_unit));
			}
		}
	}
	
	/**
	 * Only PURCHASED changes counts. A name already present is removed rather than counted up, so
	 * the first notice for a product sets its count to 1 and a second notice for the same product
	 * removes it.
	 */
	public static void recordCostumePurchase(PurchaseResult result, String productId) {
    	if (result == PurchaseResult.PURCHASED) {
	    	ItemCounts counts = DreamClockApplication.getItemStore().getItemCounts();
			String itemName = DreamClockApplication.getAppData().toCharacterName(productId);
	    	if (counts.contains(itemName)) {
	    		counts.remove(itemName);
	    	} else {
	    		counts.setCount(itemName, 1);
	    	}
    	}
	}
	
	// 選択中のアイテムの購入を開始する
	boolean startPurchase() {
		boolean started = false;
		// Without a network, dialog 65536 is handled by the parent's onCreateDialog and false is
		// returned. A request the billing service refuses also returns false and leaves items
		// untouched.
		String productId = selectedItem.getAsString("|プロダクトID|");
		if (ConnectivityUtil.isNetworkConnected(getApplicationContext())) {
			if (billingService.requestPurchase(productId)) {
				// An accepted request clears items and the initialized state. onClickBackButton
				// only finishes while isInitialized() is true.
				items.clear();
				setInitialized(false);
				started = true;
			}
		} else {
			showDialog(65536);
		}
		return started;
	}
	
	/**
	 * Gives the same result as buildBuyCostumeMessage. Here it receives the last buy-all entry,
	 * chosen in onClickBuyCostumeAll.
	 */
	private String buildBuyAllMessage(ContentValues item) {
		String template = ResourceHelper.getString(
				this, R.string.buy_costume_dialog_message);
		int price = appData.getPrice(item.getAsString("|プロダクトID|"));
		return String.format(template, item.getAsString("|表記名|"), price);
	}
	
	/**
	 * Works like recordCostumePurchase, but on the package counts, keyed by the label from
	 * getPackageLabel.
	 */
	public static void recordPackagePurchase(PurchaseResult result, String productId) {
		if (result == PurchaseResult.PURCHASED) {
			ItemCounts counts = DreamClockApplication.getItemStore().getPackageCounts();
			String packageName = DreamClockApplication.getAppData().getPackageLabel(productId);
			if (counts.contains(packageName)) {
				counts.remove(packageName);
			} else {
				counts.setCount(packageName, 1);
			}
		}
	}
	
	/**
	 * Rebuilds every row. allPurchased is reset first because bindCostumeRow only ever sets it to
	 * true.
	 */
	private void populateShop() {
		allPurchased = false;
		LinearLayout layout = (LinearLayout) findViewById(R.id.costume_shop_item_holder);
		if (layout != null) {
			layout.removeAllViews();
			
			LayoutInflater inflater = LayoutInflater.from(this);
			ContentValuesList cvl = DreamClockApplication.getAppData().getCostumeList();
			ItemCounts counts = DreamClockApplication.getItemStore().getItemCounts();
			for (ContentValues item : cvl.items) {
				// A costume without a product ID is not for sale and gets no row.
				if (item.containsKey("|プロダクトID|") == false)
					continue;
				LinearLayout charaRow = (LinearLayout) inflater.inflate(R.layout.row_costume, null);
				// A costume counts as bought under full unlock or when its count is above 0.
				boolean purchased = AppData.isAllUnlocked() ? true : (counts.getCount(item.getAsString("|キャラ名|")) > 0 ? true : false);
				
				// アイテム情報設定
				charaRow.setTag(R.string.tag_item_information, item);
					
				// アイコンがタッチされた際の見栄えを制御
				ImageView image = (ImageView) charaRow.findViewById(R.id.item_icon);
				if (image != null) {
					// イメージ設定
					String imageName = item.getAsString("|画像ファイル名|");
					// The same .png stripping and pressed-overlay icon as in the costume picker.
					if (imageName.endsWith(".png"))
						imageName = imageName.substring(0, imageName.lastIndexOf('.'));
					int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
					Drawable vignetteDrawable = getResources().getDrawable(id);
					Drawable overlayDrawable = getResources().getDrawable(R.drawable.item_present_pressed);
					Drawable layers[] = { vignetteDrawable, overlayDrawable };
					LayerDrawable layered = new LayerDrawable(layers);
					StateListDrawable stld = new StateListDrawable();
					Matrix matrix = new Matrix();
					matrix.postScale(1.2f, 1.2f);
					stld.addState(new int[]{ android.R.attr.state_pressed }, layered);
					stld.addState(new int[]{ -android.R.attr.state_pressed }, vignetteDrawable);
					image.setScaleType(ImageView.ScaleType.MATRIX);
					image.setImageDrawable(stld);
					image.setImageMatrix(matrix);
					// アイテム情報参照用のタグ設定
					image.setTag(R.string.tag_item_information, item);
				}

				// 購入枠にもアイテム情報参照用のタグ設定
				LinearLayout buy = (LinearLayout) charaRow.findViewById(R.id.item_buy_frame);
				if (buy != null) {
					buy.setTag(R.string.tag_item_information, item);
				}

				// キャラクタ名の設定
				TextView text = (TextView) charaRow.findViewById(R.id.item_name);
				if (text != null)
					text.setText(item.getAsString("|表記名|"));

				// 以降の項目はステータスで書き分け
				bindCostumeRow(charaRow, item, purchased);
					
				// 先頭のアイテムはスペーサーを非表示に
				if (layout.getChildCount() <= 0) {
					View spacer = charaRow.findViewById(R.id.costume_spacer);
					if (spacer != null)
						spacer.setVisibility(View.GONE);
				}
				layout.addView(charaRow);
			}
		}

		Button button = (Button) findViewById(R.id.buy_costume_all_button);
		// The button hides when any row is purchased or under full unlock. Otherwise its text is
		// the label plus a price. Because setText restarts the text on each pass, the last buy-all
		// entry's price is the one shown: prices 300 then 500 show 500.
		if (allPurchased) {
			button.setVisibility(View.GONE);
		} else if (button != null && AppData.isAllUnlocked()) {
			button.setVisibility(View.GONE);
		} else {
			for (ContentValues item : DreamClockApplication.getAppData().getBuyAllItems().items) {
				if (button != null) {
					int price = appData.getPrice(item.getAsString("|プロダクトID|"));
					button.setText(ResourceHelper.getString(this, R.string.buy_costume_all));
					button.append(Integer.toString(price));
				}
			}
		}
	}
	
    @Override
	protected final void onPurchaseStart() {
    	// A buy-all flow that is pending when the purchase starts rebuilds the whole list.
    	if (refreshPending) {
			populateShop();
			refreshPending = false;
    	}
	}
    
    @Override
	protected final void onPurchaseResult(boolean success, String productId) {
		if (success) {
			// A success is passed to the observer as PURCHASED for one unit of productId, stamped
			// with the current time. The key passed next is the same purchase_info_checked
			// preference that CostumeActivity.onResume reads.
			shopBillingObserver.notifyPurchaseState(PurchaseResult.PURCHASED,
					productId, 1, System.currentTimeMillis(), null);
			clearPurchaseFlag(this, "purchase_info_checked");
		}
		
		// all purchaseがタップされた場合など一括処理が行われるので一括更新も有り得る
		if (refreshPending) {
			populateShop();
			refreshPending = false;
		} else {
			ItemCounts counts = DreamClockApplication.getItemStore().getItemCounts();
	    	LinearLayout layout = (LinearLayout) findViewById(R.id.costume_shop_item_holder);
			// Each record in items is matched to rows by character name, and matching rows are
			// rebound from the current counts. This costs records times rows checks.
			for (PurchaseRecord r : items) {
				String purchasedId = r.getProductId();
		    	String itemName = appData.toCharacterName(purchasedId);
				boolean purchased = (counts.getCount(itemName) > 0 ? true : false);
		    	
		    	if (layout != null) {
		    		int childCount = layout.getChildCount();
		    		for (int i = 0; i < childCount; i++) {
		    			LinearLayout charaRow = (LinearLayout) layout.getChildAt(i);
		    			Object data = charaRow.getTag(R.string.tag_item_information);
		    			if (data != null && data instanceof ContentValues) {
			    			if (itemName.equals(((ContentValues) data).getAsString("|キャラ名|"))) {
				                bindCostumeRow(charaRow, (ContentValues) data, purchased);
				                allPurchased = true;
			    			}
		    			}
		    		}
		    	}
			}
		}
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// BACK on key-down is sent to onClickBackButton and consumed, so back is ignored whenever
    	// isInitialized() is false.
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	              case KeyEvent.KEYCODE_BACK:
	            	  onClickBackButton(null);
	                  return true;
	        }
    	}
        return super.dispatchKeyEvent(event);
    }
    
	public void onClickBackButton(View view) {
    	if (isInitialized())
        	finish();
    }

	public void onClickBuyCostumeAll(View view) {
		if (AppData.isAllUnlocked() == false) {
			ContentValues item = null;
			// The loop keeps the last buy-all entry. With an empty list, no dialog is shown.
			for (ContentValues entry : DreamClockApplication.getAppData().getBuyAllItems().items)
				item = entry;
			if (item != null) {
				selectedItem = item;
				refreshPending = true;
				showDialog(1);
			}
		}
	}

	public void onClickItem(View view) {
		Object data = view.getTag(R.string.tag_item_information);
		if (data != null && data instanceof ContentValues) {
			selectedItem = (ContentValues) data;
			showDialog(0);
		}
		// Choosing a single item always clears the buy-all flag, even when the view carries no
		// entry.
		refreshPending = false;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.costume_shop);
        
        appData = DreamClockApplication.getAppData();
        shopBillingObserver = new ShopBillingObserver(this, this, handler);
        billingService = ((DreamClockApplication) getApplication()).getBillingService();
        populateShop();
        // Clearing the flag after populateShop drops any value left by an earlier instance, since
        // the field is static.
        refreshPending = false;
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The yes label sits on the negative button with the purchase listener, and the no
			// label sits on the positive button with no action.
			dialog = builder
					.setMessage(buildBuyCostumeMessage(selectedItem))
					.setPositiveButton(R.string.buy_costume_dialog_no, null)
					.setNegativeButton(R.string.buy_costume_dialog_yes,
							new BuyCostumeListener(this)).create();
		} else if (id == 1) {
			// onCreateDialog runs only the first time an id is shown; onClickBuyCostumeAll sets
			// this flag again for every showing.
			refreshPending = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder
					.setMessage(buildBuyAllMessage(selectedItem))
					.setPositiveButton(R.string.buy_costume_dialog_no, null)
					.setNegativeButton(R.string.buy_costume_dialog_yes,
							new BuyAllCostumeListener(this)).create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unlike in the picker, the observer is dropped only when the activity is finishing, so it
		// stays registered across a plain pause. onStart registers it again on return.
		if (isFinishing()) {
			// We're no longer interested in billing service events or responses
			// from MarketBillingService.
			BillingManager.unregisterObserver();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 0
				&& dialog instanceof AlertDialog) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			// Dialogs are created once per id and reused, so the message is rebuilt here from the
			// current selectedItem on each showing.
			alertDialog.setMessage(buildBuyCostumeMessage(selectedItem));
		} else if (id == 1
				&& dialog instanceof AlertDialog) {
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(buildBuyAllMessage(selectedItem));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register to receive purchase state updates from MarketBillingService.
		BillingManager.registerObserver(shopBillingObserver);
	}
}
