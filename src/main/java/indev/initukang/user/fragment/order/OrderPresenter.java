/*
 * Fetches order pages from the API and hands them to the attached OrderView, and supplies the
 * fixed category list. getOrderList serves first pages and reports problems through the callbacks
 * the caller passes. getOrderListPaging serves later pages and reports only successful, parsed
 * results. Both read the items array and decide whether more pages exist from the response's to
 * and total counts.
 */
package indev.initukang.user.fragment.order;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class OrderPresenter {

    /**
     * Page size sent with every list request.
     */
    private static final int show = 10;
    private Context context;
    private OrderView orderView;

    public void attachView(OrderView orderView, Context context) {
        this.context = context;
        this.orderView = orderView;
    }

    /**
     * After detach, successful responses are no longer passed to the view; the error and failure
     * callbacks given to getOrderList still run.
     */
    public void detach() {
        context = null;
        orderView = null;
    }

    public void getOrderKategori() {

        // Names must match the lowercase strings OrderFragment compares against to set a status;
        // Semua starts active.
        List<ModelOrderKategori> kategoriList = new ArrayList<>();
        kategoriList.add(new ModelOrderKategori(0, "Semua", true));
        kategoriList.add(new ModelOrderKategori(1, "Proses", false));
        kategoriList.add(new ModelOrderKategori(2, "Pengerjaan", false));
        kategoriList.add(new ModelOrderKategori(3, "Selesai", false));

        if (orderView != null) {
            orderView.onOrderKategori(kategoriList);
        }
    }

    public void getOrderList(
            String keyword,
            int page,
            String status,
            Function.ErrorHttpCallback errorHttpCallback,
            Function.FailedHttpCallback failedHttpCallback
    ) {

        ApiUtils.getService()
                .getOrderList(keyword, page, show, status)
                .enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        // Retrofit delivers these callbacks on the main thread, so the view can
                        // update widgets directly.
                        if (response.isSuccessful()) {

                            Response object = response.body();
                            if (object != null) {

                                Type typeList = new TypeToken<List<ModelOrder>>() {}.getType();
                                List<ModelOrder> data = new Gson().fromJson(object.getData().getAsJsonArray("items"), typeList);
                                if (orderView != null) {
                                    // An empty page reports no more pages without reading to and
                                    // total.
                                    if (data.isEmpty()) {
                                        orderView.onOrder(data, false);
                                    } else {
                                        // For example, a response with to 10 and total 25 gives
                                        // isMore true; one with to 25 and total 25 gives false.
                                        boolean isMore = object.getData().get("to").getAsInt() != object.getData().get("total").getAsInt();
                                        orderView.onOrder(data, isMore);
                                    }
                                }

                            } else {

                                if (context != null) {
                                    // An empty body goes through the failure callback with a fixed
                                    // message, and only while a context is attached.
                                    failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                                }

                            }
                        } else {

                            String message = Engine.getErrorFromJSON(response, response.code());
                            // The HTTP code is passed as a string so the fragment can single out
                            // 401.
                            errorHttpCallback.execute(String.valueOf(response.code()), message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // Network or parsing failures pass the throwable's message, which may be
                        // null.
                        failedHttpCallback.execute(t.getMessage());
                    }
                });
    }

    public void getOrderListPaging(String keyword, int page, String status) {

        ApiUtils.getService()
                .getOrderList(keyword, page, show, status)
                .enqueue(new Callback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        if (response.isSuccessful()) {

                            Response object = response.body();
                            if (object != null) {
                                Type typeList = new TypeToken<List<ModelOrder>>() {}.getType();
                                List<ModelOrder> data = new Gson().fromJson(object.getData().getAsJsonArray("items"), typeList);
                                // Paging skips a null list as well as a null body.
                                if (data != null) {
                                    if (orderView != null) {
                                        if (data.isEmpty()) {
                                            orderView.onOrderPaging(data, false);
                                        } else {
                                            boolean isMore = object.getData().get("to").getAsInt() != object.getData().get("total").getAsInt();
                                            orderView.onOrderPaging(data, isMore);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Failed page requests are dropped without reaching the view.
                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                    }
                });
    }
}
