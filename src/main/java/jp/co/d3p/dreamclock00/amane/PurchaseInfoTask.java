package jp.co.d3p.dreamclock00.amane;

import android.content.Context;

/**
 * The costume screen's fetch of what was bought, behind its dialog 0. Once the store has
 * answered in full, purchase_info_checked is set and the list shows the costumes bought.
 */
public class PurchaseInfoTask extends PurchaseRestoreTask {

    public PurchaseInfoTask(CostumeActivity activity) {
        super(activity, 0, activity.billingService, activity.purchasedItems);
    }

    @Override
    protected void onPostExecute(Boolean restored) {
        super.onPostExecute(restored);
        if (restored) {
            activity.getSharedPreferences(ResourceHelper.getString(activity, R.string.preference_name),
                Context.MODE_PRIVATE).edit().putBoolean("purchase_info_checked", true).commit();
            ((CostumeActivity)activity).populateCostumeList();
        }
    }
}
