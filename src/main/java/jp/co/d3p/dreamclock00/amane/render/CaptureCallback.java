package jp.co.d3p.dreamclock00.amane.render;

/**
 * Told when the renderer has captured the figure.
 */
public interface CaptureCallback {
    void onCaptured(CaptureStep step);
}
