/*
 * Lists memories from the app data. A row shows the memory's name only if its action has been
 * viewed at least once, and is disabled and shown as locked otherwise. Tapping an enabled row
 * stores its item in selectedMemory and opens a replay dialog whose yes button goes to
 * ReplayMemoryListener. onPrepareDialog refreshes the message on every showing, and the selection
 * is saved across recreation so a rebuilt dialog still has a target.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.d3p.dreamclock00.amane.data.AppData;

public class MemoryActivity extends Activity {

    private AppData gameData = null;

    public void onClickItem(View view) {
        Object information = view.getTag(R.string.tag_item_information);
        // Views without a ContentValues tag are ignored, so only memory rows open the dialog.
        if (information == null) {
            return;
        }

        if ((information instanceof ContentValues) == false) {
            return;
        }

        selectedMemory = (ContentValues)information;

        showDialog( DIALOG_ID_REPLAY_MEMORY );
    }

    /**
     * Read when the dialog is built or prepared and when state is saved, so it must be set before
     * showDialog.
     */
    ContentValues selectedMemory = null;

    public void onClickBackButton(View view) {
        finish();
    }

    private String buildReplayMessage( ContentValues displayTarget ) {
        String message = ResourceHelper.getString(this, R.string.replay_memory_dialog_message);

        // The memory's display name is put into the replay message format.
        return String.format(message, displayTarget.getAsString("|\u30e1\u30e2\u30ea\u30fc\u8868\u8a18\u540d|"));
    }

    static private final int DIALOG_ID_REPLAY_MEMORY = 0;

    @Override
    protected Dialog onCreateDialog( int id )
    {
        Dialog dialog = null;

        // Only the replay id is handled; any other id returns null.
        switch ( id )
        {
        case ( DIALOG_ID_REPLAY_MEMORY ):
            {
                dialog = new AlertDialog.Builder(this)
                    .setMessage(buildReplayMessage(selectedMemory))
                    .setPositiveButton(
                        R.string.replay_memory_dialog_yes,
                        new ReplayMemoryListener(this)
                        )
                    .setNegativeButton(R.string.replay_memory_dialog_no, null)
                    .create();

                break;
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if ((id == DIALOG_ID_REPLAY_MEMORY)
                && (dialog instanceof AlertDialog))
        {
            ((AlertDialog)dialog).setMessage(buildReplayMessage(selectedMemory));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // ContentValues is Parcelable, so the selection can be stored as it is.
        outState.putParcelable("selectedMemory", selectedMemory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.memory_main);

        gameData = DreamClockApplication.getAppData();

        // A screen made again gets back the selection that an open replay dialog is rebuilt from.
        if (savedInstanceState != null) {
            selectedMemory = savedInstanceState.getParcelable("selectedMemory");
        }

        LinearLayout itemHolder = (LinearLayout)findViewById(R.id.memory_item_holder);
        if (itemHolder != null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);

            ContentValuesList sourceList = gameData.getMemoryList();

            for (ContentValues memory : sourceList.items) {
                LinearLayout row = (LinearLayout)inflater.inflate(R.layout.row_memory, null);

                String actionId = memory.getAsString("|\u30a2\u30af\u30b7\u30e7\u30f3\u540d|");
                // A view count above 0 unlocks the row; a count of 0 keeps it locked.
                boolean hasSeen = gameData.getActionViewCount(actionId) > 0;

                LinearLayout layout = (LinearLayout)row.findViewById(R.id.memory_item_frame);
                if (layout != null) {
                    layout.setTag(R.string.tag_item_information, memory);
                    // Disabled rows do not react to taps, so locked memories cannot be replayed.
                    layout.setEnabled(hasSeen);
                }

                TextView memoryText = (TextView)row.findViewById(R.id.memory_item_text);
                if (memoryText != null) {
                    if (hasSeen) {
                        memoryText.setText(memory.getAsString("|\u30e1\u30e2\u30ea\u30fc\u8868\u8a18\u540d|"));
                    }
                    else {
                        memoryText.setText(R.string.memory_locked);
                    }
                }

                // Only the first row added hides its delimiter, because the child count is 0 only
                // before the first addView.
                if (itemHolder.getChildCount() <= 0)
                {
                    View delimiter = row.findViewById(R.id.memory_spacer);

                    if (delimiter != null) {
                        delimiter.setVisibility(View.GONE);
                    }
                }

                itemHolder.addView(row);
            }
        }
    }
}
