/*
 * Answering yes to the favorability reset sets the shared favorability to 0 and saves all app data
 * at once, so getImpressionMessage then gives the low message.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;

/**
 * Yes of the favorability reset: favorability back to 0, saved.
 */
class ResetFavorabilityListener implements DialogInterface.OnClickListener {

    private final OptionActivity activity;

    ResetFavorabilityListener(OptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.appData.getUserTypeResult().favorability = 0;
        activity.appData.save(activity);
    }
}
