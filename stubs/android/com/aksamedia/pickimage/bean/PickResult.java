// Stand-in for the PickImage result (com.aksamedia.pickimage.bean.PickResult), which no Maven
// repository here serves. Written from the app's call sites: either a picked image - the copy in
// the app's cache dir (getPath / getUri) and its decoded, upright Bitmap (getBitmap) - or an error
// (getError, with a message), never both.
package com.aksamedia.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

public final class PickResult {

    private final Bitmap bitmap;
    private final Uri uri;
    private final String path;
    private final Throwable error;

    private PickResult(Bitmap bitmap, Uri uri, String path, Throwable error) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.path = path;
        this.error = error;
    }

    /** For the picker: a picked image. */
    public static PickResult success(Bitmap bitmap, Uri uri, String path) {
        return new PickResult(bitmap, uri, path, null);
    }

    /** For the picker: a failed pick. */
    public static PickResult failure(Throwable error) {
        return new PickResult(null, null, null, error);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public Throwable getError() {
        return error;
    }
}
