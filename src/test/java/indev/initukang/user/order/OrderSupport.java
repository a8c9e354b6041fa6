package indev.initukang.user.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.order.OrderPrepareActivity;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MultipartBody;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the order tests. */
final class OrderSupport {

    /** Instalasi Listrik: handymen work it every day in Budi's city, at Rp200.000 (+20% on Sundays). */
    static final int SERVICE_LISTRIK = 5;

    private OrderSupport() {
    }

    /** The intent the service list sends for a service. */
    static Intent prepareIntent(int serviceId, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderPrepareActivity.class)
                .putExtra("ivservice", "http://localhost:18080/img/svc.png")
                .putExtra("subtitle", "Listrik")
                .putExtra("title", name)
                .putExtra("id", serviceId);
    }

    /** Places an order for tomorrow 09:00-09:30 through the app's API; returns its id. */
    static int placeOrder(String description) throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("service", String.valueOf(SERVICE_LISTRIK))
                .addFormDataPart("address", "1")
                .addFormDataPart("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime()))
                .addFormDataPart("start_time", "09:00")
                .addFormDataPart("end_time", "09:30")
                .addFormDataPart("task", "instalasi")
                .addFormDataPart("description", description)
                .build();
        Response placed = ApiUtils.postService().requestOrder(body).execute().body();
        assertNotNull("order refused", placed);
        return placed.getData().get("id").getAsInt();
    }

    /** The price shown on the order form, in rupiah ("Rp200.000,00" is 200000). */
    static long price(Activity form) {
        String text = ((TextView) form.findViewById(R.id.tvHargaTukang)).getText().toString();
        String whole = text.contains(",") ? text.substring(0, text.lastIndexOf(',')) : text;
        String digits = whole.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            fail("no price shown: " + text);
        }
        return Long.parseLong(digits);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap on the wheel `rows` entries below (or above, when negative) its middle entry. */
    static void tapWheel(View wheel, int rows) throws InterruptedException {
        float y = wheel.getHeight() / 2f + rows * (wheel.getHeight() / 5f);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        Driver.idle();
    }

    /** A PNG photo in the app's cache, as a gallery app hands one over. */
    static File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Adds a photo through the picker: the photo button, "Gallery", then the gallery app's answer. */
    static void addPhotoFromGallery(Driver driver, File photo) throws Exception {
        driver.tap("ivPickPicture");
        driver.tap("Gallery");
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(driver.current()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        driver.settle();
    }
}
