/*
 * Loads service categories for the category screen. It prefers a JSON list cached in default
 * SharedPreferences under KEY_CACHE, and otherwise fetches the list from the API, caches it and
 * delivers it. attachView must run before getKategori, and detach clears both references. Delivery
 * goes through setData, which calls onKategoriList and then onKategori after adding a leading
 * "Semua" entry.
 */
package indev.initukang.user.activity.servicekategori;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

class ServiceKategoriPresenter {

    private ServiceKategoriView serviceKategoriView;
    private Context context;

    void attachView(ServiceKategoriView serviceKategoriView, Context context){
        this.context = context;
        this.serviceKategoriView = serviceKategoriView;
    }

    void detach(){
        this.context = null;
        this.serviceKategoriView = null;
    }

    /**
     * errorHttpCallback receives the HTTP status and a message for non-2xx answers.
     * failedHttpCallback receives a message for a null body or a transport failure.
     */
    void getKategori(final Function.ErrorHttpCallback errorHttpCallback,
                     final Function.FailedHttpCallback failedHttpCallback){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String strCacheServiceMore = settings.getString(ServiceKategoriActivity.KEY_CACHE, null);

        // Only a cache miss reaches the network. This class never clears the cache, so once it is
        // written, later calls read it instead.
        if(strCacheServiceMore == null){
            Call<Response> call = ApiUtils.getGeneral().getListCategory();
            call.enqueue(new Callback<Response>() {
                @Override
                public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> respon) {
                    if(respon.isSuccessful()){
                        Response body = respon.body();

                        if(body != null){
                            Type tlist      = new TypeToken<List<ModelKategori>>(){}.getType();
                            // The categories are read from the "items" array inside the body's
                            // data object.
                            List<ModelKategori> list = new Gson().fromJson(body.getData().getAsJsonArray("items"), tlist);

                            // When the view has been detached, the list is neither cached nor
                            // delivered.
                            if (serviceKategoriView != null) {
                                Function.writeCacheServiceMore(context, list);
                                setData(list);
                            }
                        }else{
                            // After detach the context is null, so this message is dropped rather
                            // than resolved.
                            if(context != null){
                                failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                            }
                        }
                    }else{
                        // The error text is pulled from the error JSON, and the status code is
                        // passed on as a string.
                        String errMsg = Engine.getErrorFromJSON(respon, respon.code());
                        errorHttpCallback.execute(String.valueOf(respon.code()), errMsg);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                    failedHttpCallback.execute(t.getMessage());
                }
            });
        }else{
            Type tList = new TypeToken<List<ModelKategori>>(){}.getType();
            List<ModelKategori> list = new Gson().fromJson(strCacheServiceMore, tList);
            setData(list);
        }
    }

    /**
     * The list goes to onKategoriList first, and only then is "Semua" inserted at index 0 for
     * onKategori. For example, [A, B] is delivered to the vertical list, and then [Semua, A, B] to
     * the strip.
     */
    private void setData(List<ModelKategori> list){
        serviceKategoriView.onKategoriList(list);

        ModelKategori kategoriSemua = new ModelKategori();
        kategoriSemua.setId(0);
        kategoriSemua.setName("Semua");
        // "Semua" has id 0 and starts selected, so the strip opens with it active.
        kategoriSemua.setSelected(true);
        list.add(0, kategoriSemua);

        serviceKategoriView.onKategori(list);
    }
}
