package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;

import jp.co.d3p.dreamclock00.amane.model.PhoneCallInfo;
import jp.co.d3p.dreamclock00.amane.render.CaptureCallback;
import jp.co.d3p.dreamclock00.amane.render.FigureRenderer;
import jp.co.d3p.dreamclock00.amane.render.OverlayCapture;
import jp.co.d3p.dreamclock00.amane.render.PreviewSurface;

/**
 * Drives the character on the shooting screen: her voices through a SoundPlayer and her figure
 * through the renderer, drawn on the preview surface and captured for the picture.
 */
public class VoiceManager implements MediaPlayer.OnCompletionListener, Runnable {

    private final SoundPlayer player;
    private final FigureRenderer renderer = new FigureRenderer();
    private final Handler handler = new Handler();
    private String packageName = null;
    private String voicePackage = null;
    private PreviewSurface previewSurface = null;
    private OverlayCapture overlayCapture = null;
    private VoiceEventListener eventListener = null;
    private MediaPlayer.OnCompletionListener voiceListener = null;
    private MediaPlayer.OnCompletionListener voiceCallback = null;

    VoiceManager(Activity activity) {
        player = new SoundPlayer(activity);
        player.listener = this;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    // The character whose voices and figure are used.
    void setVoicePackage(String voicePackage) {
        this.voicePackage = voicePackage;
    }

    void setEventListener(VoiceEventListener listener) {
        eventListener = listener;
    }

    void setVoiceListener(MediaPlayer.OnCompletionListener listener) {
        voiceListener = listener;
    }

    // Told once when the voice that is playing ends.
    public void setVoiceCallback(MediaPlayer.OnCompletionListener callback) {
        voiceCallback = callback;
    }

    PreviewSurface createPreviewSurface(Activity activity, OverlayCapture overlayCapture) {
        this.overlayCapture = overlayCapture;
        previewSurface = new PreviewSurface(activity, renderer);
        return previewSurface;
    }

    void start() {
        renderer.load(packageName, voicePackage);
    }

    // Readies the voice and tells the event listener, which the screen sets just after this.
    void prepare() {
        player.initialize();
        handler.post(this);
    }

    void stop() {
        player.stop();
    }

    public void play(PhoneCallInfo info) {
        player.play("sound/" + info.getVoice(), 0, false);
    }

    // The figure as it shows on the preview surface.
    public Bitmap captureFigure() {
        Bitmap figure = Bitmap.createBitmap(previewSurface.getWidth(), previewSurface.getHeight(),
                Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(figure));
        return figure;
    }

    // Hands the overlay capture step to the callback.
    void capture(CaptureCallback callback) {
        callback.onCaptured(overlayCapture);
    }

    @Override
    public void run() {
        if (eventListener != null) eventListener.onVoiceEvent();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MediaPlayer.OnCompletionListener callback = voiceCallback;
        voiceCallback = null;
        if (callback != null) callback.onCompletion(mp);
        if (voiceListener != null) voiceListener.onCompletion(mp);
        run();
    }
}
