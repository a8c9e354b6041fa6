// Stand-in for the PickImage chooser dialog (com.aksamedia.pickimage.dialog.PickImageDialog), which
// no Maven repository here serves. Written from the app's call sites:
//     imagePicker = PickImageDialog.build(setup).show(activity)      // show returns the dialog
//     override fun onActivityResult(...) { imagePicker?.onActivityResult(requestCode, resultCode, data) }
// show(activity) opens a dialog styled by the PickSetup (title, camera and gallery buttons with
// their icons, cancel). Camera starts MediaStore.ACTION_IMAGE_CAPTURE; gallery starts
// Intent.ACTION_GET_CONTENT for image/*; both from the activity with this dialog's request codes,
// so the activity gets the result and hands it on to onActivityResult here. A picked image is
// copied into <cacheDir>/pickimage/, decoded (scaled to at most 2048 px, turned upright from its
// EXIF orientation) on a worker thread while a progress dialog shows setup.progressText, and the
// PickResult goes to the activity's IPickResult.onPickResult on the main thread. A failure (no
// camera/gallery app, camera permission refused, unreadable image) arrives as a PickResult whose
// getError() has the message. Backing out of the camera or the gallery delivers nothing.
package com.aksamedia.pickimage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aksamedia.pickimage.bean.PickResult;
import com.aksamedia.pickimage.bundle.PickSetup;
import com.aksamedia.pickimage.listeners.IPickResult;
import com.aksamedia.pickimage.provider.PickImageFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickImageDialog {

    private static final int REQUEST_CAMERA = 0x7A1;
    private static final int REQUEST_GALLERY = 0x7A2;
    private static final int MAX_SIDE = 2048;

    private final PickSetup setup;
    private Activity activity;
    private Dialog chooser;
    private Dialog progress;
    private File cameraFile;

    private PickImageDialog(PickSetup setup) {
        this.setup = setup != null ? setup : new PickSetup();
    }

    public static PickImageDialog build(PickSetup setup) {
        return new PickImageDialog(setup);
    }

    /** Opens the chooser over {@code activity}; the picked image goes to it if it is an IPickResult. */
    public PickImageDialog show(Activity activity) {
        this.activity = activity;
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        chooser = new Dialog(activity);
        chooser.requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooser.setContentView(buildChooser(activity));
        chooser.setCancelable(setup.isCancelable());
        chooser.setCanceledOnTouchOutside(setup.isCancelable());
        Window window = chooser.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        chooser.show();
        return this;
    }

    /** Hand every onActivityResult of the activity here; results of other requests are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            processCamera(data);
        } else {
            Uri picked = data != null ? data.getData() : null;
            if (picked == null) {
                deliver(PickResult.failure(new IOException("The gallery returned no image")));
            } else {
                processGallery(picked);
            }
        }
    }

    // ---- chooser ---------------------------------------------------------------------------------

    private View buildChooser(final Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 20);
        root.setPadding(pad, pad, pad, dp(activity, 12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(setup.getBackgroundColor());
        background.setCornerRadius(dp(activity, 10));
        root.setBackground(background);

        TextView title = new TextView(activity);
        title.setText(setup.getTitle());
        title.setTextColor(setup.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, dp(activity, 16), 0, dp(activity, 8));
        View camera = option(activity, setup.getCameraButtonText(), setup.getCameraIcon(),
                android.R.drawable.ic_menu_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissChooser();
                startCamera();
            }
        });
        View gallery = option(activity, setup.getGalleryButtonText(), setup.getGalleryIcon(),
                android.R.drawable.ic_menu_gallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissChooser();
                startGallery();
            }
        });
        buttons.addView(camera, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(gallery, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        TextView cancel = new TextView(activity);
        cancel.setText(setup.getCancelText());
        cancel.setTextColor(setup.getCancelTextColor());
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        int cp = dp(activity, 10);
        cancel.setPadding(cp, cp, cp, cp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissChooser();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.gravity = Gravity.END;
        root.addView(cancel, cancelParams);

        LinearLayout frame = new LinearLayout(activity);
        int margin = dp(activity, 24);
        frame.setPadding(margin, 0, margin, 0);
        frame.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private View option(Context context, String text, int iconRes, int fallbackIcon) {
        TextView option = new TextView(context);
        option.setText(text);
        option.setTextColor(setup.getButtonTextColor());
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        option.setGravity(Gravity.CENTER);
        option.setClickable(true);
        option.setFocusable(true);
        Drawable icon = null;
        try {
            icon = context.getDrawable(iconRes != 0 ? iconRes : fallbackIcon);
        } catch (RuntimeException ignored) {
            // A missing icon leaves the button as text only.
        }
        if (icon != null) {
            int size = dp(context, 48);
            icon.setBounds(0, 0, size, size);
            option.setCompoundDrawables(null, icon, null, null);
            option.setCompoundDrawablePadding(dp(context, 6));
        }
        int p = dp(context, 8);
        option.setPadding(p, p, p, p);
        return option;
    }

    private void dismissChooser() {
        if (chooser != null && chooser.isShowing()) {
            chooser.dismiss();
        }
        chooser = null;
    }

    // ---- starting the pickers --------------------------------------------------------------------

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraFile = null;
            if (PickImageFileProvider.isDeclared(activity)) {
                File file = new File(PickImageFileProvider.directory(activity),
                        "camera_" + System.currentTimeMillis() + ".jpg");
                Uri output = PickImageFileProvider.uriFor(activity, file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.setClipData(ClipData.newRawUri("output", output));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraFile = file;
            }
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            deliver(PickResult.failure(new IllegalStateException("No camera app is available", e)));
        } catch (SecurityException e) {
            deliver(PickResult.failure(new SecurityException("Camera permission is needed to take a photo", e)));
        } catch (RuntimeException e) {
            deliver(PickResult.failure(e));
        }
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            deliver(PickResult.failure(new IllegalStateException("No gallery app is available", e)));
        } catch (RuntimeException e) {
            deliver(PickResult.failure(e));
        }
    }

    // ---- processing results ------------------------------------------------------------------------

    private void processCamera(Intent data) {
        final File written = cameraFile;
        cameraFile = null;
        Bitmap preview = null;
        if (data != null) {
            Bundle extras = data.getExtras();
            Object thumbnail = extras != null ? extras.get("data") : null;
            if (thumbnail instanceof Bitmap) {
                preview = (Bitmap) thumbnail;
            }
        }
        final Bitmap small = preview;
        final Context context = activity.getApplicationContext();
        runInBackground(new Job() {
            @Override
            public PickResult run() throws Exception {
                File file;
                if (written != null && written.length() > 0) {
                    file = written;
                } else if (small != null) {
                    file = newCacheFile(context, "camera", "jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        small.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                } else {
                    throw new IOException("The camera returned no photo");
                }
                return load(file);
            }
        });
    }

    private void processGallery(final Uri picked) {
        final Context context = activity.getApplicationContext();
        runInBackground(new Job() {
            @Override
            public PickResult run() throws Exception {
                // The extension is fixed in load() from the decoded image type.
                File file = newCacheFile(context, "gallery", "img");
                InputStream in = context.getContentResolver().openInputStream(picked);
                if (in == null) {
                    throw new IOException("Cannot open " + picked);
                }
                try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = source.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                return load(file);
            }
        });
    }

    /** The image type from the file's first bytes, or null. */
    private static String sniff(File file) {
        byte[] head = new byte[12];
        int n;
        try (InputStream in = new java.io.FileInputStream(file)) {
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "image/gif";
        }
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        return null;
    }

    /** "png" for "image/png", "jpg" for "image/jpeg", ...; "img" when unknown. */
    private static String extensionOf(String mime) {
        if (mime == null || mime.indexOf('/') < 0) {
            return "img";
        }
        String sub = mime.substring(mime.indexOf('/') + 1).toLowerCase(java.util.Locale.ROOT);
        return "jpeg".equals(sub) ? "jpg" : sub.replaceAll("[^a-z0-9]", "");
    }

    private static File newCacheFile(Context context, String prefix, String extension) {
        return new File(PickImageFileProvider.directory(context),
                prefix + "_" + System.currentTimeMillis() + "." + extension);
    }

    /** Decodes the cached copy, scaled down to MAX_SIDE and turned upright. */
    private static PickResult load(File copy) throws IOException {
        File file = copy;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            file.delete();
            throw new IOException("The picked file is not an image");
        }
        String extension = extensionOf(bounds.outMimeType != null ? bounds.outMimeType : sniff(file));
        String name = file.getName();
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (!name.equals(base + "." + extension)) {
            File renamed = new File(file.getParentFile(), base + "." + extension);
            if (file.renameTo(renamed)) {
                file = renamed;
            }
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("The picked image cannot be decoded");
        }
        int degrees = rotationOf(file);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (upright != bitmap) {
                bitmap.recycle();
                bitmap = upright;
            }
        }
        return PickResult.success(bitmap, Uri.fromFile(file), file.getAbsolutePath());
    }

    private static int rotationOf(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private interface Job {
        PickResult run() throws Exception;
    }

    private void runInBackground(final Job job) {
        showProgress();
        final Handler main = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                PickResult result;
                try {
                    result = job.run();
                } catch (Exception | OutOfMemoryError e) {
                    result = PickResult.failure(e.getMessage() != null ? e
                            : new IOException("The image could not be read", e));
                }
                final PickResult done = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        deliver(done);
                    }
                });
            }
        }, "PickImageDialog");
        worker.start();
    }

    private void showProgress() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(activity, 20);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(setup.getBackgroundColor());
        background.setCornerRadius(dp(activity, 10));
        box.setBackground(background);
        box.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(dp(activity, 36), dp(activity, 36)));
        TextView text = new TextView(activity);
        text.setText(setup.getProgressText());
        text.setTextColor(setup.getProgressTextColor());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setPadding(dp(activity, 16), 0, 0, 0);
        box.addView(text);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                progress = null;
            }
        });
        progress = dialog;
        dialog.show();
    }

    private void hideProgress() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (RuntimeException ignored) {
                // The activity's window is already gone.
            }
            progress = null;
        }
    }

    private void deliver(PickResult result) {
        if (activity instanceof IPickResult && !activity.isDestroyed()) {
            ((IPickResult) activity).onPickResult(result);
        }
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
