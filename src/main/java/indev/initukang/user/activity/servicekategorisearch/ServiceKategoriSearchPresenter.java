/*
 * Supplies data to the search screen. Two methods build fixed in-memory suggestion groups and
 * deliver them before returning: signed-in users get "Terakhir di cari" and "Paling di cari", and
 * guests only "Paling di cari". getKategoriSearch queries the API with the typed text and delivers
 * the parsed subcategories asynchronously. attachView must run before any call, and after detach,
 * deliveries are skipped.
 */
package indev.initukang.user.activity.servicekategorisearch;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;
import indev.initukang.user.entity.ResponseArray;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ServiceKategoriSearchPresenter {

    private ServiceKategoriSearchView serviceKategoriSearchView;
    private Context context;

    void attachView(ServiceKategoriSearchView serviceKategoriSearchView, Context context){
        this.context = context;
        this.serviceKategoriSearchView = serviceKategoriSearchView;
    }

    void detach(){
        this.context = null;
        this.serviceKategoriSearchView = null;
    }

    /**
     * Neither callback is used, because the lists come from code rather than the network.
     */
    void getKategoriSignIn(final Function.ErrorHttpCallback errorHttpCallback,
                           final Function.FailedHttpCallback failedHttpCallback){
        List<ServiceKategoriSearchModel> list = new ArrayList<>();

        ArrayList<ModelSubKategori> listSub1 = new ArrayList<>();
        // Ids restart at 1 in each group, so they are unique only within a group.
        listSub1.add(new ModelSubKategori(1, "Aluminium & Kaca", "Bangunan", R.drawable.ic_sign1, null));
        listSub1.add(new ModelSubKategori(2, "Ledeng", "Bangunan", R.drawable.ic_sign2, null));
        listSub1.add(new ModelSubKategori(3, "Taman", "Pemandangan", R.drawable.ic_sign3, null));
        list.add(new ServiceKategoriSearchModel(1, "Terakhir di cari", listSub1));

        ArrayList<ModelSubKategori> listSub2 = new ArrayList<>();
        listSub2.add(new ModelSubKategori(1, "Tukang AC", "Mekanikal Elektrikal", R.drawable.ic_sign4, null));
        listSub2.add(new ModelSubKategori(2, "Tukang Cat", "Bangunan", R.drawable.ic_sign5, null));
        listSub2.add(new ModelSubKategori(3, "Tukang Listrik", "Mekanikal Elektrikal", R.drawable.ic_sign6, null));
        list.add(new ServiceKategoriSearchModel(2, "Paling di cari", listSub2));

        // A detached view receives nothing.
        if (serviceKategoriSearchView != null) {
            serviceKategoriSearchView.onKategoriSignIn(list);
        }
    }

    /**
     * Guests get only the "Paling di cari" group, which has the same three entries as the
     * signed-in version.
     */
    void getKategoriGuest(final Function.ErrorHttpCallback errorHttpCallback,
                          final Function.FailedHttpCallback failedHttpCallback){
        List<ServiceKategoriSearchModel> list = new ArrayList<>();

        ArrayList<ModelSubKategori> listSub1 = new ArrayList<>();
        listSub1.add(new ModelSubKategori(1, "Tukang AC", "Mekanikal Elektrikal", R.drawable.ic_sign4, null));
        listSub1.add(new ModelSubKategori(2, "Tukang Cat", "Bangunan", R.drawable.ic_sign5, null));
        listSub1.add(new ModelSubKategori(3, "Tukang Listrik", "Mekanikal Elektrikal", R.drawable.ic_sign6, null));
        list.add(new ServiceKategoriSearchModel(1, "Paling di cari", listSub1));

        if (serviceKategoriSearchView != null) {
            serviceKategoriSearchView.onKategoriGuest(list);
        }
    }

    /**
     * The key is passed unchanged to the search endpoint. enqueue returns at once, and one of the
     * callbacks below reports the answer later.
     */
    void getKategoriSearch(String key,
                           final Function.ErrorHttpCallback errorHttpCallback,
                           final Function.FailedHttpCallback failedHttpCallback){
        Call<ResponseArray> call = ApiUtils.getGeneral().getSearchCategory(key);
        call.enqueue(new Callback<ResponseArray>() {
            @Override
            public void onResponse(@NonNull Call<ResponseArray> call, @NonNull Response<ResponseArray> response) {
                if(response.isSuccessful()){
                    ResponseArray responseArray = response.body();

                    if(responseArray != null){
                        Type tlist      = new TypeToken<List<ModelSubKategori>>(){}.getType();
                        // The data payload is parsed as a list of ModelSubKategori.
                        List<ModelSubKategori> list = new Gson().fromJson(responseArray.getData(), tlist);

                        // If the screen has been detached, the result is dropped.
                        if (serviceKategoriSearchView != null) {
                            serviceKategoriSearchView.onKategoriResult(list);
                        }
                    }else{
                        // A missing body is reported as a failure, and only while a context is
                        // still attached.
                        if(context != null){
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }else{
                    // A non-2xx answer goes to errorHttpCallback with the status as a string. The
                    // screen then shows its no-result panel.
                    String errMsg = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), errMsg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseArray> call, @NonNull Throwable t) {
                // Transport failures pass the throwable's message, which may be null.
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
