package jp.co.d3p.dreamclock00.amane;

import android.app.Application;
import android.content.Context;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.data.CatalogData;
import jp.co.d3p.dreamclock00.amane.data.ItemStore;

/**
 * Holds app-wide shared objects. The static getters create them on first use without locking, so
 * one instance each is kept only when called from a single thread.
 */
public class DreamClockApplication extends Application {
	private static AppData appData = null;
	private static ItemStore itemStore = null;
	/**
	 * Public, so code can assign it directly without going through getCatalog.
	 */
	public static CatalogData catalog = null;
	private BillingService billingService = null;
	private static DreamClockApplication instance = null;

	public static DreamClockApplication getInstance() {
		return instance;
	}

	/**
	 * A new process starts with no shared objects; the app's store connection is made here.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appData = null;
		itemStore = null;
		catalog = null;
		setBillingService(new BillingService());
	}

	/**
	 * The voice and figure belong to the character the user dressed last.
	 */
	public String getSavedVoice(Context context) {
		getAppData().load(context, false);
		return getAppData().getCharacterName();
	}

	/**
	 * Loads the data if needed and points the catalog at the current character's voices.
	 */
	public static void refreshState() {
		getAppData().load(instance, false);
		getCatalog().selectCharacter(getAppData().getCharacterName());
	}
	
	public static AppData getAppData() {
		if (appData == null)
			appData = new AppData();
		return appData;
	}
	
	public static ItemStore getItemStore() {
		if (itemStore == null)
			itemStore = new ItemStore();
		return itemStore;
	}
	
	public static CatalogData getCatalog() {
		if (catalog == null)
			catalog = new CatalogData();
		return catalog;
	}
	
	/**
	 * Null until setBillingService has been called; the shop screens call methods on it directly.
	 */
	public final BillingService getBillingService() {
		return billingService;
	}
	
	public final void setBillingService(BillingService service) {
		billingService = service;
	}
}
