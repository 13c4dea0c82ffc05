package jp.co.d3p.dreamclock00.amane.voice;

import android.media.MediaPlayer;
import android.os.Handler;

import jp.co.d3p.dreamclock00.amane.VoiceManager;
import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;

/**
 * Plays one shutter voice at a time and, when it ends, tells the camera state listener on the
 * handler's thread.
 */
public class ShutterController implements MediaPlayer.OnCompletionListener, Runnable {

    private final Handler handler;
    private CameraStateListener cameraStateListener = null;
    private boolean busy = false;

    public ShutterController(VoiceManager voiceManager, Handler handler) {
        this.handler = handler;
    }

    public void setCameraStateListener(CameraStateListener listener) {
        cameraStateListener = listener;
    }

    // False while a shutter voice is still playing.
    public boolean tryShutter(VoiceManager voiceManager, PhoneCallInfo info) {
        if (busy) return false;
        busy = true;
        voiceManager.setVoiceCallback(this);
        voiceManager.play(info);
        return true;
    }

    // Drops what is posted and the voice cut short by the pause.
    public void detachHandler(Handler handler) {
        handler.removeCallbacks(this);
        busy = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.post(this);
    }

    @Override
    public void run() {
        busy = false;
        if (cameraStateListener != null) {
            cameraStateListener.onShutter();
            cameraStateListener.onShutterFinished();
        }
    }
}
