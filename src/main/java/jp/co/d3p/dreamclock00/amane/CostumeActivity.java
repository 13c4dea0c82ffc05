/*
 * Shows the costume picker: one inflated row for each character the user may choose, with the
 * current one marked and not clickable. Tapping another row saves that character and returns it to
 * the caller. Rows are rebuilt on every onResume, so purchases made in the shop screens show up on
 * return. onStart registers the billing observer and onPause drops it. onResume may start a
 * PurchaseInfoTask and shows the purchase info dialog once, recording that in the intro state.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.IntroState;

public class CostumeActivity extends Activity {
	private static final int[] purchaseThresholds = { 2, 0, 3, 5 };

    public static int[] getPurchaseThresholds() {
		return purchaseThresholds;
	}

    AppData appData = null;                 // アプリデータ取得
	private Handler handler = new Handler();
	private CostumeBillingObserver billingObserver = null;
	BillingService billingService = null;
	private PurchaseInfoTask purchaseInfoTask = null;
	
	/**
	 * Replaced with a new empty list each time onResume starts a PurchaseInfoTask.
	 */
	ArrayList purchasedItems = null;
	
	/**
	 * Builds the rows from scratch. removeAllViews runs first so that repeated onResume calls do
	 * not stack duplicate rows.
	 */
	final void populateCostumeList() {
		LinearLayout holder = (LinearLayout) findViewById(R.id.costume_item_holder);
		if (holder != null) {
			holder.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			
			// キャラクタ総数を元にキャラクタ毎の情報を生成
			ContentValuesList cvl = DreamClockApplication.getAppData().getCostumeList();
			ItemCounts counts = DreamClockApplication.getItemStore().getItemCounts();
			String currentName = DreamClockApplication.getAppData().getCharacterName();
			for (ContentValues item : cvl.items) {
				// プレミアムモードでなければ、プロダクトIDがあり未購入のキャラクタは非表示。
				if (AppData.isAllUnlocked() == false && item.containsKey("|プロダクトID|")) {
					if (counts.contains(item.getAsString("|キャラ名|")) == false)
						continue;
				}
				
				LinearLayout costume = (LinearLayout) inflater.inflate(R.layout.row_costume_select, null);
				// The current row is found by comparing character names with the saved name.
				boolean selected = currentName.equals(item.getAsString("|キャラ名|"));
				
				// アイコンのプレス時の見栄えを制御
				ImageView icon = (ImageView) costume.findViewById(R.id.costume_select_icon);
				if (icon != null) {
					// イメージ設定
					String imageName = item.getAsString("|画像ファイル名|");
					// getIdentifier expects a resource name without its extension, so chara.png
					// becomes chara. Other names pass unchanged.
					if (imageName.endsWith(".png"))
						imageName = imageName.substring(0, imageName.lastIndexOf('.'));
					// getIdentifier looks the name up among this package's drawables and returns
					// the resource id for getDrawable.
					int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
					Drawable vignetteDrawable = getResources().getDrawable(id);
					Drawable overlayDrawable = getResources().getDrawable(R.drawable.item_present_pressed);
					Drawable layers[] = { vignetteDrawable, overlayDrawable };
					LayerDrawable layered = new LayerDrawable(layers);
					StateListDrawable stld = new StateListDrawable();
					Matrix matrix = new Matrix();
					matrix.postScale(1.2f, 1.2f);
					// The pressed state shows the icon with the overlay layered on top, and every
					// other state shows the plain icon.
					stld.addState(new int[]{ android.R.attr.state_pressed }, layered);
					stld.addState(new int[]{ -android.R.attr.state_pressed }, vignetteDrawable);
					// The MATRIX scale type makes the 1.2x matrix take effect, so the image is
					// drawn enlarged from the view's top-left corner.
					icon.setScaleType(ImageView.ScaleType.MATRIX);
					icon.setImageDrawable(stld);
					icon.setImageMatrix(matrix);
					// キャラ名参照用のタグ設定
					icon.setTag(R.string.tag_character_name, item.getAsString("|キャラ名|"));
				}
				
				// タッチ領域にもキャラ名参照タグ設定
				LinearLayout frame = (LinearLayout) costume.findViewById(R.id.costume_select_frame);
				if (frame != null) {
					frame.setTag(R.string.tag_character_name, item.getAsString("|キャラ名|"));
				}

				// キャラ名の設定
				TextView event = (TextView) costume.findViewById(R.id.costume_select_text);
				if (event != null) {
					event.setText(item.getAsString("|表記名|"));
				}
				
				// 選択中の文字の設定
				TextView textView = (TextView) costume.findViewById(R.id.costume_select_state);
				if (textView != null) {
					textView.setText(R.string.costume_selected);
				}
				
				// 選択中表示用テンプレートの設定
				LinearLayout cursor = (LinearLayout) costume.findViewById(R.id.costume_select_cursor);
				if (cursor != null)
					cursor.setSelected(selected);
				
				// 選択中でなければクリック可能にする
				// The current costume's icon and frame are not clickable, so choosing it again
				// does nothing.
				if (icon != null)
					icon.setClickable(!selected);
				if (frame != null)
					frame.setClickable(!selected);

				// 選択中文字を必要に応じて表示
				if (textView != null)
					textView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

				// リストに追加
				holder.addView(costume);
			}
		}
	}
	
	public void onClickBackButton(View view) {
		finish();
	}

	public void onClickBuyCostume(View view) {
		Intent intent = new Intent(this, CostumeShopActivity.class);
		startActivity(intent);
	}

	public void onClickBuyPackage(View view) {
		startActivity(new Intent(this, PackageShopActivity.class));
	}

	public void onClickChangeCostume(View view) {
		Intent intent = new Intent();
		// The tag is the character name that populateCostumeList sets on both the icon and the
		// frame, so either view can be the click source. The caller receives the name under the
		// extra key "change costume".
		intent.putExtra("change costume", view.getTag(R.string.tag_character_name).toString());
		setResult(RESULT_OK, intent);

		DreamClockApplication.getAppData().setCharacterName(view.getTag(R.string.tag_character_name).toString());
		// Saving before finish keeps the choice even if the caller ignores the result.
		DreamClockApplication.getAppData().save(this);

		finish();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.costume);
        
        appData = DreamClockApplication.getAppData();
        billingObserver = new CostumeBillingObserver(this, this, handler);
        billingService = ((DreamClockApplication) getApplication()).getBillingService();
    }
	
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 is a spinner the user cannot cancel, and id 1 is the purchase info notice. Any
		// other id yields null.
		if (id == 0) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(ResourceHelper.getString(this,
					R.string.restore_transactions_dialog_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
        } else if (id == 1) {
        	dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.info_purchase_data_title)
				.setMessage(R.string.info_purchase_data)
				.setPositiveButton(R.string.info_purchase_data_ok, null)
				.create();
		}
		return dialog;
	}
	
    @Override
	protected void onPause() {
		super.onPause();
		
		// We're no longer interested in billing service events or responses
		// from MarketBillingService.
		// Removal happens on every pause; onStart registers the observer again.
		BillingManager.unregisterObserver();

		// 課金データ取得中断処理
		if (purchaseInfoTask != null && purchaseInfoTask.isCancelled() == false)
			purchaseInfoTask.cancel(true); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		
    	Button button = (Button) findViewById(R.id.buy_package_button);
    	if (button != null) {
    		if (AppData.isPackagePurchased())
    			button.setVisibility(View.GONE);
    	}
		
		// プレミアム購入に関係なくこのタイミングで購入済みキャラクタを選択メニューに反映
		populateCostumeList();

		IntroState introState = appData.getIntroState();
		
		// With a network, the lookup runs when the purchase_info_checked preference is false or
		// when the info dialog has not been shown yet. Both branches start the same task with
		// 5000.
		if (ConnectivityUtil.isNetworkConnected(getApplicationContext())) {
			SharedPreferences settings = getSharedPreferences(ResourceHelper.getString(this, R.string.preference_name), Context.MODE_PRIVATE);
			if (settings.getBoolean("purchase_info_checked", false) == false) {
				purchasedItems = new ArrayList();
				purchaseInfoTask = new PurchaseInfoTask(this);
				purchaseInfoTask.execute(5000);
			} else if (introState.infoShown == false) {
				purchasedItems = new ArrayList();
				purchaseInfoTask = new PurchaseInfoTask(this);
				purchaseInfoTask.execute(5000);
			}
		}

		// The network branch above reads infoShown before it is set here, so the first visit both
		// starts the lookup and shows dialog 1. Saving keeps the notice from coming back.
		if (introState.infoShown == false) {
			showDialog(1);
			introState.infoShown = true;
			appData.save(this);
		}
	}
	
    @Override
	protected void onStart() {
		super.onStart();
		// Register to receive purchase state updates from MarketBillingService.
		BillingManager.registerObserver(billingObserver);
	}
}
