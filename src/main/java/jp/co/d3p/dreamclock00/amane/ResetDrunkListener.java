package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the drunk reset: the drink given is taken back, saved.
 */
class ResetDrunkListener implements DialogInterface.OnClickListener {

    private final OptionActivity activity;

    ResetDrunkListener(OptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appData.getDrinkGiftState().hasDrink = false;
        activity.appData.save(activity);
    }
}
