package jp.co.d3p.dreamclock00.amane.voice;

/**
 * Told by the shutter controller when its shutter voice ends: first the moment to shoot, then the
 * end of the sequence.
 */
public interface CameraStateListener {
    void onShutter();

    void onShutterFinished();
}
