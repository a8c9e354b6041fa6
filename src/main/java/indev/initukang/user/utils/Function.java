/*
 * Keeps the app's small shared helpers as static methods on one class. User data lives in a
 * private SharedPreferences file named by R.string.sharedPref: the Gson-serialized User under
 * "userProfile", the access and refresh tokens, and a running-order flag. List and page data go to
 * the default SharedPreferences as write-once JSON caches, so each delete method must run before
 * its write can store fresh data. Permission helpers turn RxPermissions results and pending
 * rationales into a BooleanCallback answer, and show a warning toast when they refuse. Date
 * strings in "yyyy-MM-dd kk:mm:ss" are parsed to epoch millis, which feed both the countdown
 * builder and the date check.
 */
package indev.initukang.user.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;

import es.dmoral.toasty.Toasty;

import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategori.ModelKategori;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;
import indev.initukang.user.activity.tentangaplikasi.ModelPage;
import indev.initukang.user.entity.Profile;
import indev.initukang.user.entity.User;
import indev.initukang.user.library.CountdownTime;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * All members are static, and the nested interfaces are the callback shapes these helpers and
 * their callers use.
 */
public class Function {

    /**
     * Fixed-size list from Arrays.asList: set works, but add or remove throw
     * UnsupportedOperationException.
     */
    public static List<String> fbPermissionNeeds = Arrays.asList("email", "public_profile");

    /**
     * Converts a server Profile into the stored User and replaces null fields, so the saved JSON
     * holds empty strings rather than missing values. profile.getDevice() is dereferenced for both
     * id and token, so it is expected to be non-null.
     */
    public static void saveUserProfile(Context context, Profile profile) {
        User user = new User();
        user.setId(String.valueOf(profile.getId()));

        if (profile.getName() == null) {
            user.setName("");
        } else {
            user.setName(profile.getName());
        }

        if (profile.getDevice().getId() == null) {
            user.setDevice_id("");
        } else {
            user.setDevice_id(profile.getDevice().getId());
        }

        if (profile.getDevice().getToken() == null) {
            user.setToken("");
        } else {
            user.setToken(profile.getDevice().getToken());
        }

        if (profile.getEmail() == null) {
            user.setEmail("");
        } else {
            user.setEmail(profile.getEmail());
        }

        // Area is the one field whose fallback is not empty: a missing area is stored as "ID".
        if (profile.getArea() == null) {
            user.setArea("ID");
        } else {
            user.setArea(profile.getArea());
        }

        if (profile.getPhone() == null) {
            user.setPhone("");
        } else {
            user.setPhone(profile.getPhone());
        }

        // Only the small image variant is kept; a null image object and a null small URL both give
        // "".
        if (profile.getImage() == null) {
            user.setImage("");
        } else {
            if (profile.getImage().getSm() == null) {
                user.setImage("");
            } else {
                user.setImage(profile.getImage().getSm());
            }
        }

        // The flags are the inverse of the verification times: no verified time yields true, a set
        // time yields false.
        if (profile.getEmail_verified_at() == null) {
            user.setChangedEmail(true);
        } else {
            user.setChangedEmail(false);
        }

        if (profile.getPhone_verified_at() == null) {
            user.setChangedPhone(true);
        } else {
            user.setChangedPhone(false);
        }

        String serializerUser = new Gson().toJson(user);
        // commit() writes synchronously before returning, so a readUserProfile right after sees
        // the new value; this key is shared with updateUserProfile and deleteUserProfile, and the
        // last write wins.
        SharedPreferences.Editor editorUserProfile = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE).edit();
        editorUserProfile.putString("userProfile", serializerUser);
        editorUserProfile.commit();
    }

    public static void setRunningOrderDetail(Context context, Boolean status) {
        SharedPreferences.Editor editorrunningorderdetail = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE).edit();
        // Stored in the same private file as the profile; isRunningOrderDetail returns false until
        // this is first written.
        editorrunningorderdetail.putBoolean("isRunningOrderDetail", status);
        editorrunningorderdetail.commit();
    }

    public static Boolean isRunningOrderDetail(Context context) {
        SharedPreferences readrunningorderdetail = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE);
        return readrunningorderdetail.getBoolean("isRunningOrderDetail", false);
    }

    /**
     * Stores the given User as is, with none of the null defaults that saveUserProfile applies.
     */
    public static void updateUserProfile(Context context, User user) {
        String serializerUser = new Gson().toJson(user);
        SharedPreferences.Editor editorUserProfile = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE).edit();
        editorUserProfile.putString("userProfile", serializerUser);
        editorUserProfile.commit();
    }

    public static void deleteUserProfile(Context context) {
        SharedPreferences.Editor editorUserProfile = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE).edit();
        // Writes an empty string instead of removing the key; readUserProfile maps "" to null, so
        // a deleted profile reads the same as one never saved.
        editorUserProfile.putString("userProfile", "");
        editorUserProfile.commit();
    }

    /**
     * Returns null when nothing or "" is stored, otherwise a fresh User built by Gson from the
     * saved JSON, so changes to it are not stored until updateUserProfile is called.
     */
    public static User readUserProfile(Context context) {
        SharedPreferences readUserProfile = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE);
        String serializedUserProfile = readUserProfile.getString("userProfile", "");
        if (serializedUserProfile == null) {
            return null;
        } else {
            if (serializedUserProfile.equals("")) {
                return null;
            } else {
                Type type = new TypeToken<User>() {
                }.getType();
                return new Gson().fromJson(serializedUserProfile, type);
            }
        }
    }

    // convert a data into RequestBody
    public static RequestBody createPartFromString(String data) {
        // create body from data
        return RequestBody.create(MultipartBody.FORM, data);
    }

    // check if input text is valid Email
    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input fails before the pattern runs; matches() needs the whole text to fit
        // the pattern, so an address with a leading space is rejected.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // read access token from sharedpref
    public static String readAccessToken(Context context) {
        SharedPreferences readAccessToken = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE);
        // Returns "" when no token has been written, so callers see an empty string, not null.
        return readAccessToken.getString("accessToken", "");
    }

    // read refresh token from sharedpref
    static String readRefreshToken(Context context) {
        // Package-private, so only classes in this utils package can read the refresh token.
        SharedPreferences readRefreshToken = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE);
        return readRefreshToken.getString("refreshToken", "");
    }

    // write access token and refresh token to sharedpref
    public static void writeToken(Context context, String accessToken, String refreshToken) {
        // Both tokens go into one edit and one commit, so they are replaced together.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.sharedPref), Context.MODE_PRIVATE).edit();
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        editor.commit();
    }

    // convert a date string to millisecond
    private static long convertStringToMillis(String date, String format) {

        // Locale.US keeps the parsing of digits independent of the device language; the time zone
        // is the device default, and the default lenient parsing rolls out-of-range fields such as
        // month 13 over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

        // Stays 0 when parsing fails, and isValidDate treats that value as invalid.
        long millis = 0;

        try {
            Date d = sdf.parse(date);
            millis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return millis;
    }

    // get diff countdown time between two date
    public static void getCountdownTime(Context activity, TextView tv, String time, Function.CountdownCallback callback) {

        // convert date string to millis
        long setTime = convertStringToMillis(time, "yyyy-MM-dd kk:mm:ss");

        // get current time
        long currentTime = System.currentTimeMillis();

        // get time difference
        long timeDiff = setTime - currentTime;

        // return countdown timer object
        callback.execute(new CountdownTime(activity, tv, timeDiff, 1000L));
    }

    // check if a valid date format
    public static boolean isValidDate(String time) {
        // With pattern kk, hours run from 1 to 24, so "24:00:00" parses as midnight at the end of
        // that day.
        long eventTime = convertStringToMillis(time, "yyyy-MM-dd kk:mm:ss");

        // True only when parsing succeeded and the time falls after the epoch; an unparseable
        // string gives 0 and so false, as does any time at or before the epoch.
        return eventTime > 0;

    }

    // log the app signature key hash
    public static void getKeyHash(Context context) {

        // get app signature
        try {
            // Each signing certificate gets its own SHA-1 digest, Base64-encoded and logged under
            // the tag "KeyHash"; if the package or the digest algorithm is not found, the
            // exception is swallowed and nothing is logged.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

    }

    // get readexternalstorage, writeexternalstorage and camera permissions
    public static void getMediaPermission(Activity activity, Function.BooleanCallback callback) {

        // RxPermissions is bound to this Activity; request() emits one boolean that is true only
        // when every listed permission is granted.
        RxPermissions rxPermissions = new RxPermissions(activity);
        // The three permissions are asked for in one request, and the lambda runs once with the
        // combined result.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {

                    // The first permission with a pending rationale, camera first, decides the
                    // toast and a false result. Otherwise the result is whether the camera is
                    // granted (storage is not grantable on newer Android, so it does not decide).
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                        Toasty.warning(activity, "IniTukang membutuhkan izin untuk mengakses kamera", Toast.LENGTH_SHORT, true).show();
                        callback.execute(false);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toasty.warning(activity, "IniTukang membutuhkan izin untuk mengakses penyimpanan memori", Toast.LENGTH_SHORT, true).show();
                        callback.execute(false);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toasty.warning(activity, "IniTukang membutuhkan izin untuk mengakses penyimpanan memori", Toast.LENGTH_SHORT, true).show();
                        callback.execute(false);
                    } else {
                        // This branch is reached whenever no permission has a pending rationale,
                        // also when the camera was refused for good.
                        callback.execute(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
                    }
                });
    }

    // get location permission
    public static void getLocationPermission(Activity activity, Function.BooleanCallback callback) {

        RxPermissions rxPermissions = new RxPermissions(activity);
        // granted is true only if both fine and coarse location are granted.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {

                    // Coarse is checked before fine, so only one toast is shown even when both
                    // have a pending rationale. With none pending, the result is the grant.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Toasty.warning(activity, "IniTukang membutuhkan izin untuk titik GPS anda", Toast.LENGTH_SHORT, true).show();
                        callback.execute(false);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Toasty.warning(activity, "IniTukang membutuhkan izin untuk titik GPS anda", Toast.LENGTH_SHORT, true).show();
                        callback.execute(false);
                    } else {
                        // Here the combined grant decides, unlike getMediaPermission, which reads
                        // the camera grant alone.
                        callback.execute(granted);
                    }
                });
    }

    // get phone state permission
    public static void getPhonestatePermission(Activity activity, Function.BooleanCallback callback) {

        RxPermissions rxPermissions = new RxPermissions(activity);
        // Only one permission is requested, so the emitted value is that permission's own grant.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {

                    // When a rationale is pending, a toast is shown and the answer is false;
                    // otherwise the callback gets true without reading granted.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                        Toasty.warning(activity, "IniTukang membutuhkan izin untuk membaca device id HANDPHONE anda", Toast.LENGTH_SHORT, true).show();
                        callback.execute(false);
                    } else {
                        callback.execute(true);
                    }
                });
    }

    /**
     * Receives the yes or no outcome of the permission helpers, called from inside the
     * RxPermissions subscription.
     */
    public interface BooleanCallback {
        void execute(boolean status);
    }

    // check if device is connected to internet connection
    public static boolean isConnected(Context context) {
        // Only the active network is checked; with none active, getNetworkCapabilities(null)
        // returns null and the result is false.
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities != null) {
            // VALIDATED means the system confirmed internet access on that network, so a connected
            // network that failed that check, for example behind a captive portal, counts as
            // offline.
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return true;
            }
        }
        return false;
    }

    public static void showDeleteAddress(Context context, Function.GeneralCallback callback) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // The dialog is created from a bare builder so that the custom view can be set on the
        // AlertDialog itself.
        AlertDialog alert = dialog.create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run before show(), which builds the window content; requesting a window feature
        // after the content exists throws.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null parent, so layout parameters on the layout's root view are not
        // applied.
        View v = inflater.inflate(R.layout.dialog_delete_address, null);
        alert.setView(v);

        TextView tvBatal = v.findViewById(R.id.tvBatal);
        TextView tvHapus = v.findViewById(R.id.tvHapus);

        // A back press or an outside tap closes the dialog without calling the callback, the same
        // as tvBatal.
        alert.setCancelable(true);
        alert.show();

        // The listeners are set after show(), but on the main thread before any click can be
        // handled; the dialog closes first and then the callback runs, and only tvHapus triggers
        // it.
        tvHapus.setOnClickListener(v1 -> {
            alert.dismiss();
            callback.execute();
        });

        tvBatal.setOnClickListener(v12 -> {
            alert.dismiss();
        });

    }

    /**
     * Argument-free callback, run here when the user confirms the deletion.
     */
    public interface GeneralCallback {
        void execute();
    }

    // write cache data into sharedpref
    public static void writeCacheService(Context context, List<ModelSubKategori> serviceMore) {
        // Uses the default SharedPreferences file, not the named file that holds the profile and
        // tokens.
        SharedPreferences sharedServiceCategory = PreferenceManager.getDefaultSharedPreferences(context);

        String cacheServiceCategory = sharedServiceCategory.getString("cache_servicekategori", null);

        // Write-once: if the key already holds JSON, the new list is dropped, so a refresh needs
        // deleteCacheService first.
        if (cacheServiceCategory == null) {
            SharedPreferences.Editor editorServiceKategori = sharedServiceCategory.edit();

            String jsonServiceKategori = new Gson().toJson(serviceMore);
            editorServiceKategori.putString("cache_servicekategori", jsonServiceKategori);
            // apply() saves to disk asynchronously, but the in-memory value is visible at once to
            // readers of the same preferences.
            editorServiceKategori.apply();
        }
    }

    // delete cache
    public static void deleteCacheService(Context context) {
        SharedPreferences sharedServiceCategory = PreferenceManager.getDefaultSharedPreferences(context);

        String cacheServiceCategory = sharedServiceCategory.getString("cache_servicekategori", null);

        if (cacheServiceCategory != null) {
            SharedPreferences.Editor editor = sharedServiceCategory.edit();
            // Putting null for a key is the same as removing it, so the next writeCacheService
            // sees null and writes again.
            editor.putString("cache_servicekategori", null);
            editor.apply();
        }
    }

    public static void writeCacheServiceMore(Context context, List<ModelKategori> serviceMore) {
        SharedPreferences sharedServiceCategory = PreferenceManager.getDefaultSharedPreferences(context);

        // Same write-once rule as writeCacheService, under its own key, which holds a list of
        // ModelKategori.
        String cacheServiceCategory = sharedServiceCategory.getString("cache_servicekategorimore", null);

        if (cacheServiceCategory == null) {
            SharedPreferences.Editor editorServiceKategori = sharedServiceCategory.edit();

            String jsonServiceKategori = new Gson().toJson(serviceMore);
            editorServiceKategori.putString("cache_servicekategorimore", jsonServiceKategori);
            editorServiceKategori.apply();
        }
    }

    public static void deleteCacheServiceMore(Context context) {
        SharedPreferences sharedServiceCategory = PreferenceManager.getDefaultSharedPreferences(context);

        String cacheServiceCategory = sharedServiceCategory.getString("cache_servicekategorimore", null);

        if (cacheServiceCategory != null) {
            SharedPreferences.Editor editor = sharedServiceCategory.edit();
            // Removes the key, which lets writeCacheServiceMore store a new list.
            editor.putString("cache_servicekategorimore", null);
            editor.apply();
        }
    }

    public static void writeCacheSyarat(Context context, ModelPage syarats) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String cache = pref.getString("cache_syarat", null);

        // Stores one ModelPage, which stays until deleteCacheSyarat clears "cache_syarat".
        if (cache == null) {
            SharedPreferences.Editor editor = pref.edit();

            String json = new Gson().toJson(syarats);
            editor.putString("cache_syarat", json);
            editor.apply();
        }
    }

    public static void deleteCacheSyarat(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String cache = pref.getString("cache_syarat", null);

        if (cache != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("cache_syarat", null);
            editor.apply();
        }
    }

    public static void writeCachePrivacy(Context context, ModelPage privacys) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String cache = pref.getString("cache_privacy", null);

        // Same write-once pattern for the privacy ModelPage under "cache_privacy";
        // deleteCachePrivacy clears it.
        if (cache == null) {
            SharedPreferences.Editor editor = pref.edit();

            String json = new Gson().toJson(privacys);
            editor.putString("cache_privacy", json);
            editor.apply();
        }
    }

    public static void deleteCachePrivacy(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String cache = pref.getString("cache_privacy", null);

        if (cache != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("cache_privacy", null);
            editor.apply();
        }
    }

    /**
     * Shortens an amount to at most one decimal place with a K or M suffix. Example: 1500000 /
     * 1000000 = 1.5, which is above 1, so it gives "1.5M"; 2500 gives "2.5K"; -2500 gives "-2.5K"
     * because the test uses the absolute value.
     */
    public static String prettyMoney(Double value) {

        String suffix = "";
        Double truncated = 0.0;

        // DecimalFormat rounds half to even by default, so 1250 becomes 1.25 and prints "1.2K";
        // the decimal separator follows the device's default locale.
        DecimalFormat decimalFormat = new DecimalFormat("###.#");

        // Both tests are strict: exactly 1000 falls through both branches and prints "1000", and
        // exactly 1000000 misses the M branch and prints "1000K".
        if (Math.abs(value / 1000000) > 1) {

            truncated = value / 1000000;
            suffix = "M";

        } else if (Math.abs(value / 1000) > 1) {

            truncated = value / 1000;
            suffix = "K";

        } else {
            return decimalFormat.format(value);
        }

        return decimalFormat.format(truncated) + suffix;

    }

    /**
     * Callback that carries a status string together with a message.
     */
    public interface ErrorHttpCallback {
        void execute(String status, String message);
    }

    /**
     * Callback that carries a single message string.
     */
    public interface FailedHttpCallback {
        void execute(String message);
    }

    /**
     * Receives the CountdownTime built by getCountdownTime, which is handed over as a
     * CountDownTimer.
     */
    public interface CountdownCallback {
        void execute(CountDownTimer timer);
    }

}
