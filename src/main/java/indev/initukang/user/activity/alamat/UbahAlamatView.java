/*
 * Callbacks the address presenter uses to hand parsed server results back to the screen. The
 * single-address callback also passes flattened region ids and names.
 */
package indev.initukang.user.activity.alamat;

import java.util.List;

public interface UbahAlamatView {
    void onState(List<ModelProvinsi> provinsi);
    void onCity(List<ModelKota> kota);
    void onDistrict(List<ModelKecamatan> kecamatan);
    void onDelete(List<ModelAlamat> alamats);
    void onAdd(List<ModelAlamat> alamats);
    void onUpdate(List<ModelAlamat> alamats);
    void onAddressSingle(ModelAlamat alamat, String id_provinsi, String provinsi, String id_kota, String kota, String id_kecamatan, String kecamatan);
}
