/*
 * Presenter that fetches and deletes the user's addresses over Retrofit and turns each response
 * into calls on an attached AlamatView or on the error callbacks passed in. attachView must run
 * before any request, and detach clears the view and context so later successful responses are
 * dropped. Both requests read the same shape: a body whose data object holds an "items" array,
 * which Gson parses into a list of ModelAlamat.
 */
package indev.initukang.user.activity.alamat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

class AlamatPresenter {

    private Context context;
    private AlamatView alamatView;

    void attachView(AlamatView alamatView, Context context) {
        this.context = context;
        this.alamatView = alamatView;
    }

    void detach() {
        this.context = null;
        alamatView = null;
    }

    /**
     * Outcomes: a 2xx with a body goes to onAlamat. A 2xx with no body goes to failedHttpCallback
     * with a resource message, but only while a context is attached. A non-2xx goes to
     * errorHttpCallback with the status code as a string, such as "401", plus the message Engine
     * extracts. A network failure goes to failedHttpCallback with the exception message.
     */
    void getAlamat(Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {

        ApiUtils.getService().getAddress()
                .enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                        if(response.isSuccessful()) {
                            Response responseApi = response.body();
                            if (responseApi != null) {
                                JsonArray datas = responseApi.getData().getAsJsonArray("items");
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<ModelAlamat> type, which Gson needs to build ModelAlamat
                                // objects instead of plain maps.
                                Type type = new TypeToken<List<ModelAlamat>>() {
                                }.getType();
                                List<ModelAlamat> alamats = gson.fromJson(datas, type);
                                if (alamatView != null) alamatView.onAlamat(alamats);
                            } else {
                                if (context != null) failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                            }
                        } else {
                            String errorMessage = Engine.getErrorFromJSON(response, response.code());
                            errorHttpCallback.execute(String.valueOf(response.code()), errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Response> call,@NonNull Throwable t) {
                        failedHttpCallback.execute(t.getMessage());
                    }
                });
    }

    /**
     * Follows the same outcome rules as getAlamat. The position is not sent to the server; it is
     * only passed back through onDelete so the view knows which row to remove.
     */
    void deleteAddress(int position, String id, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.deleteService().deleteAddress(id).enqueue(new Callback<Response>() {
             @Override
             public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                 if (response.isSuccessful()) {
                     Response res = response.body();
                     if (res != null) {
                         JsonArray datas = res.getData().getAsJsonArray("items");
                         Gson gson = new Gson();
                         Type type = new TypeToken<List<ModelAlamat>>() {
                         }.getType();
                         List<ModelAlamat> list = gson.fromJson(datas, type);
                         if (alamatView != null) {
                             alamatView.onDelete(position, list);
                         }
                     } else {
                         if (context != null) failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                     }
                 } else {
                     String errorMessage = Engine.getErrorFromJSON(response, response.code());
                     errorHttpCallback.execute(String.valueOf(response.code()), errorMessage);
                 }
             }

            @Override
            public void onFailure(@NonNull Call<Response> call,@NonNull Throwable t) {
                 failedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
