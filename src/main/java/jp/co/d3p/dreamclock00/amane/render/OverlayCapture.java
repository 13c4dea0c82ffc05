package jp.co.d3p.dreamclock00.amane.render;

import android.graphics.Bitmap;

import jp.co.d3p.dreamclock00.amane.VoiceManager;

/**
 * The figure captured as a picture to lay over the shot. It is taken when first asked for and
 * dropped once consumed, so each shot gets the figure as it is then.
 */
public class OverlayCapture implements CaptureStep {

    private final VoiceManager voiceManager;
    private Bitmap overlay = null;

    public OverlayCapture(VoiceManager voiceManager) {
        this.voiceManager = voiceManager;
    }

    public Bitmap getOverlay() {
        if (overlay == null) overlay = voiceManager.captureFigure();
        return overlay;
    }

    public void consume() {
        overlay.recycle();
        overlay = null;
    }
}
