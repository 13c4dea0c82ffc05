/*
 * Static checks that ask the given context's system services at the moment of the call: one for
 * whether a network is up, two for the ringer mode. Nothing is cached, so each answer reflects the
 * current state.
 */
package jp.co.d3p.dreamclock00.amane;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and ringer checks used before purchases, alarms and calls.
 */
public class ConnectivityUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    // Silent or vibrate-only both count as silent.
    public static boolean isRingerSilent(Context context) {
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isVibrateEnabled(Context context) {
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // True only in vibrate mode; in silent mode this is false even though isRingerSilent is
        // true for both.
        return audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }
}
