// Part of the PickImage stand-in (com.aksamedia.pickimage.*), which no Maven repository here
// serves: a small content provider of its own that lets the camera app write the full-size photo
// into the app's cache dir (<cacheDir>/pickimage/<name>) through
// content://<applicationId>.pickimage.fileprovider/<name>. The dialog uses it when the manifest
// declares it:
//   <provider android:name="com.aksamedia.pickimage.provider.PickImageFileProvider"
//       android:authorities="${applicationId}.pickimage.fileprovider"
//       android:exported="false" android:grantUriPermissions="true" />
// Without it, the camera result is the small preview picture the camera returns in the intent.
package com.aksamedia.pickimage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class PickImageFileProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".pickimage.fileprovider";

    /** The authority this provider is declared under for the given app. */
    public static String authority(Context context) {
        return context.getPackageName() + AUTHORITY_SUFFIX;
    }

    /** The directory whose files the provider serves. */
    public static File directory(Context context) {
        File dir = new File(context.getCacheDir(), "pickimage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return dir;
    }

    /** True when the app's manifest declares this provider. */
    public static boolean isDeclared(Context context) {
        return context.getPackageManager().resolveContentProvider(authority(context), 0) != null;
    }

    /** The content Uri for a file of {@link #directory}. */
    public static Uri uriFor(Context context, File file) {
        return new Uri.Builder().scheme("content").authority(authority(context))
                .appendPath(file.getName()).build();
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty() || name.contains("/") || name.equals("..") || name.equals(".")
                || uri.getPathSegments().size() != 1) {
            throw new FileNotFoundException("no such file: " + uri);
        }
        return new File(directory(getContext()), name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        String[] columns = projection != null ? projection
                : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(columns[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert is not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return fileFor(uri).delete() ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }
}
