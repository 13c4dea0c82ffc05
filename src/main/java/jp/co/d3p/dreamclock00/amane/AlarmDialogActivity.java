/*
 * Shown when the scheduled alarm fires. It reads the voice file and snooze flag that
 * AlarmActivity.scheduleAlarm saved and marks the stored alarm as no longer enabled. It then shows
 * one of three dialogs and plays the voice or vibrates. With snooze on, a task is posted to run
 * after one minute. onPause removes that task and stops vibration and sound, so leaving the screen
 * ends all three.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Window;

import jp.co.d3p.dreamclock00.amane.data.AppData;

public class AlarmDialogActivity extends Activity {

    /**
     * Stays null unless the vibrate branch ran, hence the null check in onPause.
     */
    private Vibrator vibrator = null;
    private SoundPlayer soundPlayer = null;
    private boolean snooze;
    private String voicePackage;
    private String alarmVoice;
    private int dialogType;
        
    Handler handler = new Handler();
    Runnable snoozeTimeout = null;

    final void playAlarmEffect() {
        // Silent ringer with vibrate on gives five 500 ms buzzes, each followed by a 500 ms pause,
        // played once since repeat is -1. Silent without vibrate does nothing. Otherwise the voice
        // file under sound/ plays.
        if (ConnectivityUtil.isRingerSilent(this)) {
            if (ConnectivityUtil.isVibrateEnabled(this)) {
                long[] pattern =
                    {0, 500, 500, 500, 500, 500,
                     500, 500, 500, 500, 500};
                vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);
            }
        }
        else
        {
            soundPlayer.play("sound/" + alarmVoice, 
                          voicePackage.hashCode(), 
                          false);
        }
    }

    // アクティビティを閉じて時計画面に戻る
    void returnToClock() {
        finish();
        Intent intent = new Intent(this, DreamClockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        voicePackage =
            ResourceHelper.getString(this, R.string.voice_package_name);

        soundPlayer =
            new SoundPlayer(this);

        SharedPreferences pref = 
            getSharedPreferences(
                ResourceHelper.getString(this, R.string.preference_name), 
                Context.MODE_PRIVATE);

        // Falls back to a fixed file name when scheduleAlarm never stored one.
        alarmVoice =
                pref.getString("alarm_voice", "dc_alarm_ama_003.mp3");

        snooze =
                pref.getBoolean("snooze", false);

        snoozeTimeout = new AlarmTimeoutTask(this);
        
        // Loads AppData if it is not yet loaded, so the enabled flag is cleared on the stored
        // settings. The save makes the alarm count as spent once it has fired.
        AppData appData =  DreamClockApplication.getAppData();
        if (appData.isLoaded() == false) {
             appData.load(this, false);
        }
        appData.getAlarm().enabled = false;
        appData.save(this);

        // Dialog 2 is used when this activity is not the root of its task, meaning other
        // activities sit under it. Otherwise dialog 1 is used with snooze on, and dialog 0
        // without.
        dialogType = 0;
        if (isTaskRoot() == false) {
            dialogType = 2;
        } else if (snooze) {
            dialogType = 1;
        }

        showDialog(dialogType);
        
        playAlarmEffect();
        
        // 60*1000 ms is one minute. snoozeTimeout runs AlarmTimeoutTask unless onPause removes it
        // first.
        if (snooze)
                handler.postDelayed(snoozeTimeout, 60*1000);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;

        if (id == 0) {
            dialog = new Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.once_alarm_dialog_title)
                .setMessage(R.string.once_alarm_dialog_message)
                .setPositiveButton(
                    R.string.once_alarm_dialog_yes,
                    new OnceAlarmYesListener(this))
                .setNegativeButton(
                    R.string.once_alarm_dialog_no,
                    new OnceAlarmNoListener(this))
                .setOnCancelListener(
                    new OnceAlarmCancelListener(this))
                .create();
        } else if (id == 1) {
            dialog = new Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(R.string.snooze_alarm_dialog_title)
                .setMessage(R.string.snooze_alarm_dialog_message)
                .setPositiveButton(
                    R.string.snooze_alarm_dialog_yes,
                    new SnoozeYesListener(this))
                .setNegativeButton(
                    R.string.snooze_alarm_dialog_no,
                    new SnoozeNoListener(this))
                .setOnCancelListener(
                    new SnoozeCancelListener(this))
                .create();
        } else if (id == 2) {
            dialog = new Builder(this)
                .setMessage(R.string.running_app_alarm_dialog_message)
                .setPositiveButton(
                    R.string.running_app_alarm_dialog_yes,
                    new RunningAppYesListener(this))
                .setOnCancelListener(
                    new RunningAppCancelListener(this))
                .create();
        }

        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();

        handler.removeCallbacks(snoozeTimeout);
        
        if (vibrator != null)
            vibrator.cancel();
        
        soundPlayer.stop();
    }
}
