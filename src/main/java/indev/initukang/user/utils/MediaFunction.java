package indev.initukang.user.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFunction {

    /**
     * Writes the bitmap as a PNG into a new file in the cache directory, for a multipart upload.
     * Returns null when the file cannot be written.
     */
    public static File createTempFileFromBitmap(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("upload_" + System.currentTimeMillis(), ".png", context.getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
