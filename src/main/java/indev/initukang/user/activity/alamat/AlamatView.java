/*
 * Callbacks through which AlamatPresenter hands parsed address lists to its screen.
 */
package indev.initukang.user.activity.alamat;

import java.util.List;

public interface AlamatView {
    void onAlamat(List<ModelAlamat> models);
    void onDelete(int position, List<ModelAlamat> modelAlamats);
}
