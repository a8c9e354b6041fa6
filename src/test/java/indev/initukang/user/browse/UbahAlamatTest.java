/*
 * Walks the address form through a full cycle against the backend store. The form first refuses to
 * save without a name. Then an address is added with its region chosen province, city, district in
 * turn and a pin taken from the map's place search. It is renamed through the edit form and
 * deleted through the confirm dialog, with the stored count checked after each step.
 */
package indev.initukang.user.browse;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import indev.initukang.user.BackendRule;
import indev.initukang.user.Driver;
import indev.initukang.user.R;
import indev.initukang.user.activity.alamat.AlamatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Add an address with its region and pin, edit it, delete it with the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class UbahAlamatTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Every stored address of user 1, read from the backend rather than the screen.
     */
    private List<JsonObject> addresses() {
        return backend.backend().store().where("addresses", a -> a.get("user_id").getAsLong() == 1);
    }

    @Test
    public void addEditDelete() throws Exception {
        BackendRule.signInBudi();
        Driver driver = new Driver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AlamatActivity.class));
        driver.tap("Tambah baru");

        // an empty name is refused before any request
        driver.tap("Simpan");
        assertTrue(BrowseSupport.shown(driver.current(), R.id.tvErrorAlamatSebagai));
        // Still the two seeded addresses, so the refused save sent nothing.
        assertEquals(2, addresses().size());

        driver.type("etAlamatSebagai", "Rumah Ibu");
        // Each region picker opens a dialog, and the choice is made there.
        driver.tap("Pilih Provinsi");
        driver.pickInDialog("DKI Jakarta");
        driver.tap("Pilih Kota/Kabupaten");
        driver.pickInDialog("Jakarta Pusat");
        driver.tap("Pilih Kecamatan");
        driver.pickInDialog("Gambir");
        driver.type("etAlamatLengkap", "Jl. Merdeka No. 1");
        driver.type("etRT", "001");

        // pin it: the map screen's place search
        driver.tap("Sematkan lokasi");
        driver.tap("Cari lokasi");
        Activity search = driver.current();
        Driver.pickInList(BrowseSupport.findList(search.getWindow().getDecorView()), "Monumen Nasional");
        driver.settle();
        driver.tap("Simpan lokasi");
        driver.tap("Simpan");

        assertTrue(driver.texts().contains("Tambah alamat berhasil"));
        assertEquals(3, addresses().size());
        // Index 2 is taken as the newly added address, after the two seeded ones.
        JsonObject added = addresses().get(2);
        assertEquals("Rumah Ibu", added.get("name").getAsString());
        assertEquals("001", added.get("rt").getAsString());
        assertTrue(added.get("latitude").getAsString().startsWith("-6.17"));

        // edit: the form loads the address (setting/address/show)
        driver.tap("Rumah Ibu");
        assertTrue(driver.texts().containsAll(java.util.Arrays.asList("Rumah Ibu", "DKI Jakarta", "Jakarta Pusat", "Gambir")));
        driver.type("etAlamatSebagai", "Rumah Nenek");
        driver.tap("Simpan");
        assertTrue(driver.texts().contains("Ubah alamat berhasil"));
        assertTrue(driver.texts().contains("Rumah Nenek"));

        // delete from the edit screen, after the confirm dialog
        driver.tap("Rumah Nenek");
        // The first "Hapus" is the edit screen's button and the second confirms in the dialog.
        driver.tap("Hapus");
        driver.tap("Hapus");
        assertTrue(driver.texts().contains("Hapus alamat berhasil"));
        assertEquals(2, addresses().size());
    }
}
