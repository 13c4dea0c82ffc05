package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;
import android.content.Intent;

import jp.co.d3p.dreamclock00.amane.data.CatalogData;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;

/**
 * Yes of the replay dialog: saves the selected memory as a call from memory and opens the phone,
 * which answers it at once.
 */
class ReplayMemoryListener implements DialogInterface.OnClickListener {

    private final MemoryActivity activity;

    ReplayMemoryListener(MemoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PhoneCallInfo info = CatalogData.toInfo(activity.selectedMemory);
        DreamPhoneActivity.saveCallInfo(activity, info, true);
        activity.startActivity(new Intent(activity, DreamPhoneActivity.class));
    }
}
