/*
 * Lets the user turn the shutter voice on or off and start shooting, either from the shooting
 * button or from a picture picked in the gallery. onCreate loads the saved setting into
 * shutterVoiceEnabled and the checkbox. saveShutterVoiceSetting writes the checkbox back and
 * updates the field, and startShooting sends the field to ShootingActivity, so the save must run
 * first for the latest choice to go with the intent.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.d3p.dreamclock00.amane.data.AppData;

public class CameraSettingActivity extends Activity {
	// シャッターボイスを鳴らすかどうか
	private boolean shutterVoiceEnabled = true;
	
	final void saveShutterVoiceSetting() {
		CheckBox cb = (CheckBox) findViewById(R.id.shutter_voice_checkbox);
		if (cb != null) {
			boolean newSetting = cb.isChecked();
			// An unchanged value skips the save. When onCreate has disabled the box, both sides
			// are false, so nothing is written.
			if (newSetting != shutterVoiceEnabled) {
				AppData appData = DreamClockApplication.getAppData();
				appData.getSettings().shutterVoice = newSetting;
				appData.save(this);
				shutterVoiceEnabled = newSetting;
			}
		}
	}
	
	final void startShooting(boolean useCamera, Intent data) {
		Intent intent = new Intent(this, ShootingActivity.class);
		intent.putExtra("useCamera", useCamera);
		intent.putExtra("isAutoShutter", shutterVoiceEnabled);
		intent.putExtra("statusBarHeight",
				ResourceHelper.getStatusBarHeight(this));
 		// data is the gallery result, and its data string is the picked image's URI.
 		if (data != null)
			intent.putExtra("imageFilename", data.getDataString());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one onClickAlbumButton uses. A cancelled pick returns no RESULT_OK
		// and is ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			saveShutterVoiceSetting();
			startShooting(false, data);
		}
	}

	public void onClickAlbumButton(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}
	
	public void onClickBackButton(View view) {
		saveShutterVoiceSetting();
		finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// requestWindowFeature must run before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.camera_setting);

    	Button shootingButton = (Button) findViewById(R.id.shooting_new);
    	if (shootingButton != null)
    		shootingButton.setOnClickListener(new ShootingClickListener(this));
		
		AppData appData = DreamClockApplication.getAppData();
		shutterVoiceEnabled = appData.getSettings().shutterVoice;

		CheckBox cb = (CheckBox) findViewById(R.id.shutter_voice_checkbox);
		if (cb != null) {
			// Once getCounts reaches 50, the voice is forced off and the box is locked. For
			// example, a count of 50 disables it even when the saved setting is true.
			if (appData.getCounts().getCount() >= 50) {
				cb.setEnabled(false);
				cb.setChecked(false);
				shutterVoiceEnabled = false;
			} else
				cb.setChecked(shutterVoiceEnabled);
		}
    }
}
