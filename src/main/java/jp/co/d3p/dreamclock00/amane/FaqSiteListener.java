package jp.co.d3p.dreamclock00.amane;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Yes of the FAQ dialog: opens the FAQ site in the browser.
 */
class FaqSiteListener implements DialogInterface.OnClickListener {

    private final OptionActivity activity;

    FaqSiteListener(OptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.faq_site_url))));
    }
}
