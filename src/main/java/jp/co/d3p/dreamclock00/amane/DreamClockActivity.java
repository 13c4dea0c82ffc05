/*
 * The start screen. On creation it fixes portrait orientation and loads the app data, and each
 * time it comes to the front it redraws the time and the character name. Its buttons open the
 * other screens. Costume, drink and present are opened for a result, so the message line can
 * report what was done there. The call button stores the call for the current hour before opening
 * the phone screen.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.d3p.dreamclock00.amane.data.CatalogData;

/**
 * The clock screen the app starts with. It shows the time and the character, opens the other
 * screens and rings the dream phone with the call of the hour.
 */
public class DreamClockActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.dream_clock);
        // Loads the shared app data before onResume reads the character name from it.
        DreamClockApplication.getAppData().load(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The time is read once per resume, so the label does not change while the screen stays in
        // front.
        Calendar now = Calendar.getInstance();
        ((TextView)findViewById(R.id.clock_time)).setText(String.format("%02d:%02d",
            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        ((TextView)findViewById(R.id.clock_character)).setText(
            DreamClockApplication.getAppData().getCharacterName());
    }

    // Costume, drink and present screens answer with what the user did.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen, or one that returns no intent, leaves the message as it was.
        if (resultCode == RESULT_OK && data != null) {
            String[] keys = { "change costume", "give the drink", "give the present" };
            // Each matching key overwrites the message, so if several extras come back, the last
            // one in this order (present) is shown.
            for (String key : keys) {
                if (data.hasExtra(key))
                    ((TextView)findViewById(R.id.clock_message)).setText(key + ": " + data.getStringExtra(key));
            }
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    public void onClickAlarmButton(View view) { open(AlarmActivity.class); }
    public void onClickMemoryButton(View view) { open(MemoryActivity.class); }
    public void onClickOptionButton(View view) { open(OptionActivity.class); }
    public void onClickCameraButton(View view) { open(CameraSettingActivity.class); }
    public void onClickImpressionButton(View view) { open(ImpressionActivity.class); }

    public void onClickCostumeButton(View view) {
        // All three result screens use request code 0; onActivityResult tells their answers apart
        // by extra key, not by code.
        startActivityForResult(new Intent(this, CostumeActivity.class), 0);
    }

    public void onClickDrinkButton(View view) {
        startActivityForResult(new Intent(this, DrinkActivity.class), 0);
    }

    public void onClickPresentButton(View view) {
        startActivityForResult(new Intent(this, PresentActivity.class), 0);
    }

    // The character calls with the call of the current hour.
    public void onClickCallButton(View view) {
        // The hour of day, 0 to 23, selects the call info, which is saved before the phone screen
        // is started.
        DreamPhoneActivity.saveCallInfo(this,
            CatalogData.getCallInfo(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), false);
        open(DreamPhoneActivity.class);
    }
}
