/*
 * Shows a simulated incoming phone call and moves it through the CallState values held in
 * callState. While ringing, the phone vibrates or plays a ringtone depending on the ringer mode.
 * answerCall stops that alert, flips the buttons, plays the voice file named in shared preferences
 * and enters DURING_CALL. Pausing during a call stops the voice and shows the hang-up image
 * (WAITING_CLOSE). onResume posts timeoutRunnable after 20 s while ringing or 3 s while waiting to
 * close, and onPause and answerCall remove it. saveCallInfo writes the name, voice and from-memory
 * flag that onCreate and answerCall read back.
 */
package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import jp.co.d3p.dreamclock00.amane.data.AppData;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;

public class DreamPhoneActivity extends Activity {

    /**
     * onPause, onResume and onWindowFocusChanged all branch on this value, so every step of the
     * call must update it.
     */
    private CallState callState = CallState.INCOMING_CALL;
    /**
     * Set only when the ringer is silent and vibration is enabled; stays null otherwise, which
     * stopVibration tolerates.
     */
    private Vibrator vibrator = null;
    /**
     * Set only when the ringer is not silent, and cleared by stopRingtone so a second stop does
     * nothing.
     */
    private SoundPlayer ringtonePlayer = null;
    private SoundPlayer voicePlayer = null;

    /**
     * Setting WAITING_CLOSE here makes the next onResume post the timeout with the 3000 ms delay
     * instead of 20000 ms.
     */
    final void showHangUpState() {
        ImageView hangUpView = (ImageView)findViewById(R.id.dream_phone_off);
        if (hangUpView != null) {
            hangUpView.setVisibility(View.VISIBLE);
        }

        ImageView animeView = (ImageView)findViewById(R.id.dream_icon01);
        if (animeView != null) {
            animeView.setVisibility(View.INVISIBLE);
        }

        callState = CallState.WAITING_CLOSE;
    }

    private void startIconAnimation() {
        ImageView animeView = (ImageView)findViewById(R.id.dream_icon01);
        if (animeView != null) {
            animeView.setVisibility(View.VISIBLE);
            // The background of dream_icon01 must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable)animeView.getBackground();
            if (animationDrawable != null) {
                // onWindowFocusChanged can call this several times during a call, and the
                // isRunning check keeps the frame animation from restarting each time.
                if (animationDrawable.isRunning() == false) {
                    animationDrawable.start();
                }
            }
        }
    }

    private void answerCall() {
        ViewFlipper dreamButtonFlipper = (ViewFlipper)findViewById(R.id.dream_button_flipper);
        // Without the flipper nothing changes: the call stays INCOMING_CALL and keeps ringing.
        if (dreamButtonFlipper == null) {
            return;
        }

        // Removed before anything else so the ringing timeout posted in onResume cannot fire after
        // the call has been answered.
        handler.removeCallbacks(timeoutRunnable);

        stopVibration();
        stopRingtone();

        dreamButtonFlipper.showNext();

        String packageName = ResourceHelper.getString(this, R.string.voice_package_name);

        // 効果音.
        SharedPreferences preference = getSharedPreferences(ResourceHelper.getString(this, R.string.preference_name), MODE_PRIVATE);
        // The default file name is used when saveCallInfo has stored no voice.
        String voiceFileName = preference.getString("dreamphone_voice", "dc_dreamphone_ama_000.mp3");
        String filePath = String.format("sound/%s", voiceFileName);
        // Uses the same package-name hash as the ringtone in onCreate; the last argument is false
        // here but true for the ringtone.
        voicePlayer.play(filePath, packageName.hashCode(), false);

        // 名前登録.
        AppData gameData = DreamClockApplication.getAppData();
        // Loads the app data first if needed, so that registerName works on loaded data.
        if (gameData.isLoaded() == false) {
            gameData.load(this, false);
        }

        // A name is registered only if saveCallInfo stored one; otherwise this step is skipped.
        if (preference.contains("dreamphone_name")) {
            gameData.registerName(this, preference.getString("dreamphone_name", ""));
        }

        // Set last; only in DURING_CALL does onWindowFocusChanged start the icon animation and
        // onResume post no timeout.
        callState = CallState.DURING_CALL;
    }

    /**
     * Writes the three keys that onCreate and answerCall read. commit writes synchronously, so the
     * values are stored before this returns.
     */
    public static void saveCallInfo(Context context , PhoneCallInfo callInfo, boolean isFromMemory) {
        // 着信情報を保存.
        SharedPreferences preference = context.getSharedPreferences(ResourceHelper.getString(context, R.string.preference_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putString("dreamphone_name", callInfo.getName());
        editor.putString("dreamphone_voice", callInfo.getVoice());
        editor.putBoolean("dreamphone_from_memory", isFromMemory);

        editor.commit();
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    private void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer = null;
        }
    }

    /**
     * Created with the activity, so the handler runs posted runnables on the thread the activity
     * was built on, which is the main thread.
     */
    Handler handler = new Handler();
    Runnable timeoutRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.dream_phone);

        // 音声用プレイヤー作成.
        voicePlayer = new SoundPlayer( this );
        voicePlayer.initialize();
        // The listener is attached before anything is played.
        voicePlayer.listener = new PhoneCallListener(this);

        // タイムアウト用Runnable作成.
        timeoutRunnable = new TimeoutRunnable(this);

            // 前の画面で見て戻ってきた電話であれば、すぐに自動応答する.
        SharedPreferences preference = getSharedPreferences(ResourceHelper.getString(this, R.string.preference_name), MODE_PRIVATE);
        boolean isFromMemory = preference.getBoolean("dreamphone_from_memory", false);
        // A call replayed from memory is answered at once, with no ringing, and callState becomes
        // DURING_CALL.
        if (isFromMemory != false) {
            answerCall();

            return;
        }

        callState = CallState.INCOMING_CALL;

        // Init phone and ringtone.
        if (ConnectivityUtil.isRingerSilent(this)) {
            if (ConnectivityUtil.isVibrateEnabled(this)) {
        // The pattern waits 0 ms, vibrates for 500 ms, then pauses for 500 ms.
        long[] pattern = { // パターンの配列、[.ミリ秒、OFFになってるミリ秒、・・・]で続く.
                        0,
                        500,
                        500
                };

                vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 0 loops the whole pattern until stopVibration cancels it.
        vibrator.vibrate(pattern, 0); // 引数の2つ目は繰り返しの開始位置
            }
        } else {
            // Load ringtone.
            String ringtone = "sound/dc_dreamphone_ringtone_01.mp3";
            String packageName = ResourceHelper.getString(this, R.string.voice_package_name);

            ringtonePlayer = new SoundPlayer(this);
            ringtonePlayer.play(ringtone, packageName.hashCode(), true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This pairs with the postDelayed in onResume, so at most one timeout is pending per
        // resume.
        handler.removeCallbacks(timeoutRunnable);

        // Stop phone and ringtone.
        switch ( callState )
        {
            case INCOMING_CALL:
                stopVibration();
                stopRingtone();
                break;
            // Pausing mid-call ends the call: the voice stops and the state becomes WAITING_CLOSE,
            // so returning to the screen gives the 3 s timeout instead of resuming the call.
            case DURING_CALL:
                voicePlayer.stop();
                showHangUpState();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // DURING_CALL posts no timeout at all.
        if (callState == CallState.INCOMING_CALL) {
            handler.postDelayed(timeoutRunnable, 20000);
        } else if ( callState == CallState.WAITING_CLOSE ) {
            handler.postDelayed(timeoutRunnable, 3000);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if ( callState == CallState.DURING_CALL )
        {
            startIconAnimation();
        }
    }
	
	
    /**
     * The animation starts right away here, and onWindowFocusChanged may also start it; the
     * isRunning guard prevents a double start.
     */
    public void onClickResponseButton(View view) {
        answerCall();

        startIconAnimation();
    }

    /**
     * Finishing is enough to stop the alert, because onPause stops the vibration and ringtone
     * while the state is still INCOMING_CALL.
     */
    public void onClickRejectButton(View view) {
        finish();
    }


    public void onClickCloseButton(View view) {
        finish();
    }
}
