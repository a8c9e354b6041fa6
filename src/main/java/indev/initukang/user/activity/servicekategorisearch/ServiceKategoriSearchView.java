/*
 * Callbacks the search presenter uses to deliver signed-in suggestions, guest suggestions and
 * search results to the screen.
 */
package indev.initukang.user.activity.servicekategorisearch;

import indev.initukang.user.activity.servicekategori.ModelSubKategori;

import java.util.List;

public interface ServiceKategoriSearchView {

    void onKategoriSignIn(List<ServiceKategoriSearchModel> list);
    void onKategoriGuest(List<ServiceKategoriSearchModel> list);
    void onKategoriResult(List<ModelSubKategori> list);
}
