/*
 * Fetches an order's activity list over Retrofit and routes the outcome. A parsed list goes to the
 * attached OrderDetailAktivitasView, while HTTP errors and failures go to the two callbacks the
 * caller passes in. The view and context are held between attachView and detach; the success and
 * null-body paths check them, so those results are not delivered after detach.
 */
package indev.initukang.user.activity.order;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.fragment.order.ModelActivity;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

class OrderDetailAktivitasPresenter {

    private OrderDetailAktivitasView orderDetailAktivitasView;
    private Context context;

    void attachView(OrderDetailAktivitasView orderDetailAktivitasView, Context context) {
        this.context = context;
        this.orderDetailAktivitasView = orderDetailAktivitasView;
    }

    void detach() {
        context = null;
        orderDetailAktivitasView = null;
    }

    /**
     * The call is queued with enqueue and returns nothing; the caller later receives exactly one
     * of the success, error or failure outcomes.
     */
    void orderDetailAktivitas(String id, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.getService().getOrderAktivitas(id).enqueue(new Callback<indev.initukang.user.entity.Response>() {
            @Override
            public void onResponse(@NonNull Call<indev.initukang.user.entity.Response> call, @NonNull retrofit2.Response<indev.initukang.user.entity.Response> response) {
                if (response.isSuccessful()) {
                    indev.initukang.user.entity.Response _response = response.body();
                    if (_response != null) {

                        // A TypeToken is needed because the generic list type is erased at
                        // runtime; the array under the data's "items" key becomes the list.
                        Type type = new TypeToken<List<ModelActivity>>() {
                        }.getType();
                        List<ModelActivity> listdata = new Gson().fromJson(_response.getData().getAsJsonArray("items"), type);

                        if (orderDetailAktivitasView != null)
                            orderDetailAktivitasView.onListAktivitas(listdata);
                    } else {
                        // A successful response with no body is reported through the failure
                        // callback as a string resource, and only while a context is attached.
                        if (context != null)
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    // For a non-2xx response, the status code is passed as text, such as "404",
                    // together with the message Engine extracts from the error response.
                    String errorMsg = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), errorMsg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<indev.initukang.user.entity.Response> call, @NonNull Throwable t) {
                // Network or conversion failures pass the throwable's message, which can be null.
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }

}
