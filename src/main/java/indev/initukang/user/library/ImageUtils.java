package indev.initukang.user.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Shrinks picked photos before they are uploaded with an order.
 */
public class ImageUtils {

    private static final int MAX_WIDTH = 1080;
    private static final int MAX_HEIGHT = 1920;

    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Decodes the image file at imagePath scaled down to fit 1080 x 1920 (either way round),
     * keeping its aspect ratio. Smaller images come back at their own size. Returns null when the
     * file cannot be decoded.
     */
    public Bitmap getCompressedBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int maxWidth = width > height ? MAX_HEIGHT : MAX_WIDTH;
        int maxHeight = width > height ? MAX_WIDTH : MAX_HEIGHT;

        // Decodes at the largest power-of-two reduction that still covers the target size.
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= maxWidth && height / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }

        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
