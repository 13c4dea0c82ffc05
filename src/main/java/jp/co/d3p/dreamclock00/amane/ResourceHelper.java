package jp.co.d3p.dreamclock00.amane;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;

/**
 * Small helpers for strings and resources shared by the screens.
 */
public class ResourceHelper {

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    // "x.caf" with from "caf" and to "mp3" gives "x.mp3"; other names come back unchanged.
    public static String replaceExtension(String name, String from, String to) {
        if (name.endsWith("." + from))
            return name.substring(0, name.length() - from.length()) + to;
        return name;
    }

    // The status bar covers the top of the window's visible frame.
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static String decodeString(byte[] data, int length, String charset) {
        try {
            return new String(data, 0, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }
}
