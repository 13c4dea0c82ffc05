package jp.co.d3p.dreamclock00.amane.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole asset. The key is the scramble key of the original data; the project's assets
 * are plain files, so it is not used.
 */
public class AssetReader {

    public static byte[] readAsset(Context context, String path, int key) {
        try {
            InputStream input = context.getAssets().open(path);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) > 0)
                output.write(buffer, 0, length);
            input.close();
            return output.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
