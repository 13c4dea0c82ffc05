package jp.co.d3p.dreamclock00.amane;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one sound from the assets at a time. The key is the asset scramble key of the original
 * data; the project's assets are plain files, so it is not used.
 */
public class SoundPlayer implements MediaPlayer.OnCompletionListener {
    private final Context context;
    private MediaPlayer player = null;

    /**
     * Told when a sound that does not loop has played to its end.
     */
    public MediaPlayer.OnCompletionListener listener = null;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void initialize() {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(this);
        }
    }

    public void play(String assetPath, int key, boolean loop) {
        initialize();
        player.reset();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetPath);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null)
            listener.onCompletion(mp);
    }
}
