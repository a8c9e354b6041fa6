/*
 * Callbacks a presenter uses to hand category lists to the screen.
 */
package indev.initukang.user.activity.servicekategori;

import java.util.List;

public interface ServiceKategoriView {

    void onKategori(List<ModelKategori> list);
    void onKategoriList(List<ModelKategori> list);
}
