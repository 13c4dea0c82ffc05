package jp.co.d3p.dreamclock00.amane;

import android.view.View;

/**
 * The "new" button of the camera setting: keeps the shutter-voice choice and shoots with the
 * camera.
 */
class ShootingClickListener implements View.OnClickListener {

	private final CameraSettingActivity activity;

	ShootingClickListener(CameraSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.saveShutterVoiceSetting();
		activity.startShooting(true, null);
	}
}
