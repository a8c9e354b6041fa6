/*
 * Walks the edit-profile screen through a name change and a photo change, answering the gallery
 * and crop screens by hand through the activity shadow. Each outside screen is found as the next
 * started intent, and its result is delivered with receiveResult. Driver.idle then runs the work
 * that follows before the next step. After saving, the backend's user row and the stored profile
 * must both carry the new photo, and the dashboard must show the new name. A second test refuses
 * the camera permission and expects no picker.
 */
package indev.initukang.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.yalantis.ucrop.UCrop;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.activity.aturprofil.AturProfilActivity;
import indev.initukang.user.activity.ubahprofil.UbahProfilActivity;
import indev.initukang.user.fragment.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Edit the name and the photo (gallery pick, then crop) and see them after reload. The gallery and
 * the crop screen are other apps' screens: their answers are given as they would come back. With the
 * camera refused for good, no picker opens.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void editNameAndPhoto() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        // Reads the photo value of user row 1 before the edit, to compare with it after saving.
        String oldPhoto = backend.backend().store().find("users", 1).get("photo").getAsString();
        driver.tap("ivEdit");
        driver.tap("Ubah Profil");
        Activity edit = driver.current();
        assertTrue(driver.describe(), edit instanceof UbahProfilActivity);

        driver.type("etNamaLengkap", "Budi Setiawan");
        driver.tap("rlProfileImage");
        driver.find("Gallery").performClick();
        // Runs the work the click posted, so the gallery intent has started before it is read.
        Driver.idle();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery with a file URI for a freshly written image, as a picker would.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Driver.idle();

        // The crop screen is started only after the gallery result is handled.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertNotNull("the crop screen opens", crop);
        Uri in = crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI), out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // No crop runs here, so the input is copied to where the crop screen would write.
        // Files.copy throws if the output file already exists.
        Files.copy(new File(in.getPath()).toPath(), new File(out.getPath()).toPath());
        // Returns the output URI as the crop screen's result extra.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        Driver.idle();

        // the user switches apps and comes back before saving
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(edit);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);
        driver.tap("Simpan");
        // Saving returns to the account screen.
        assertTrue(driver.describe(), driver.current() instanceof AturProfilActivity);
        String newPhoto = backend.backend().store().find("users", 1).get("photo").getAsString();
        // The backend stored a new photo value for the user.
        assertNotEquals(oldPhoto, newPhoto);
        // The stored profile's image URL must include the new photo value from the backend row.
        assertTrue(AccountSupport.storedUser().getImage(), AccountSupport.storedUser().getImage().contains(newPhoto));

        driver.back();
        assertTrue(driver.current() instanceof FragmentActivity);
        // Back on the dashboard, the new name appears on the profile tab.
        assertTrue(driver.texts().toString(), driver.texts().contains("Budi Setiawan"));
    }

    @Test
    public void cameraRefusedForGoodOpensNoPicker() throws Exception {
        Driver driver = AccountSupport.profileTab("budi@example.com", "rahasia123");
        driver.tap("ivEdit");
        driver.tap("Ubah Profil");
        // Denies the camera permission before the tap, so the app must request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        driver.tap("rlProfileImage");
        // the user refuses with "don't ask again": the system shows no rationale
        ShadowActivity.PermissionsRequest asked = shadowOf(driver.current()).getLastRequestedPermission();
        // Builds one result entry per requested permission, all of them denied.
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Delivers the refusal straight to the activity, since no system dialog runs here.
        driver.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Driver.idle();
        // Finding no view labelled Gallery shows that the picker never opened.
        assertNull(driver.find("Gallery"));
    }

    /** A picture in the gallery. */
    private static File photo() throws Exception {
        // A small solid red bitmap is enough to be a valid image.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The same cache file is overwritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
