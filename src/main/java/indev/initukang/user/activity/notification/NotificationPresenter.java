/*
 * Performs the notification screen's data work and reports the results to a NotificationView.
 * getKategori builds a fixed list of four category tabs locally. The other methods enqueue
 * Retrofit calls and read the response's data object, parsing items with Gson. Results go through
 * the attached view, while HTTP errors and failures of the first-page and read-all requests go to
 * callbacks the caller passes. attachView must come before any call, and detach clears the view
 * and context so responses arriving afterwards do not reach the view.
 */
package indev.initukang.user.activity.notification;

import android.content.Context;

import androidx.annotation.NonNull;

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

class NotificationPresenter {
    /**
     * Number of items requested per page.
     */
    private static final int PAGE_SIZE = 10;
    private NotificationView notificationView;
    private Context context;

    void attachView(NotificationView notificationView, Context context) {
        this.context = context;
        this.notificationView = notificationView;
    }

    void detach() {
        this.context = null;
        this.notificationView = null;
    }

    void getKategori() {
        List<ModelNotificationKategori> datas = new ArrayList<>();
        // Only the tab with id 0 starts selected, and the activity treats that id as all
        // categories.
        datas.add(new ModelNotificationKategori(0, "Semua", "post", true));
        datas.add(new ModelNotificationKategori(1, "Tukang", "order", false));
        datas.add(new ModelNotificationKategori(2, "Kupon", "inbox", false));
        datas.add(new ModelNotificationKategori(3, "Promo", "voucher", false));
        if (notificationView != null) {
            notificationView.onNotificationKategori(datas);
        }
    }

    /**
     * Loads one page of a category. A non-empty page reports more pages whenever data.to differs
     * from data.total. For example, to 10 with total 25 means more, while to 25 with total 25
     * means none. An empty page always reports no more pages.
     */
    void getNotificationList(String categori, int page, Function.ErrorHttpCallback onErrorCallback, Function.FailedHttpCallback onFailedCallback) {
        ApiUtils.getService().getNotificationList(categori, page, PAGE_SIZE).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response resp = response.body();
                    if (resp != null) {
                        Type type = new TypeToken<List<ModelNotification>>() {
                        }.getType();
                        List<ModelNotification> items = new Gson().fromJson(resp.getData().getAsJsonArray("items"), type);
                        if (items.isEmpty()) {
                            if (notificationView != null) {
                                notificationView.onNotificationList(items, false);
                            }
                        } else {
                            boolean isLoadMore = resp.getData().get("to").getAsInt() != resp.getData().get("total").getAsInt();
                            if (notificationView != null) {
                                notificationView.onNotificationList(items, isLoadMore);
                            }
                        }
                    } else {
                        // A missing body is reported through the failed callback, but only while a
                        // context is attached to read the message.
                        if (context != null) {
                            onFailedCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    // For a non-2xx response, Engine extracts the error text, which is passed
                    // along with the status code as a string.
                    String msg = Engine.getErrorFromJSON(response, response.code());
                    onErrorCallback.execute(String.valueOf(response.code()), msg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, Throwable t) {
                onFailedCallback.execute(t.getMessage());
            }
        });
    }

    /**
     * Uses the same request and has-more rule as getNotificationList, but the view appends the
     * results. Non-2xx responses, empty bodies and failures produce no callback.
     */
    void getNotificationListPaging(String categori, int page) {
        ApiUtils.getService().getNotificationList(categori, page, PAGE_SIZE).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response resp = response.body();
                    if (resp != null) {
                        Type type = new TypeToken<List<ModelNotification>>() {
                        }.getType();
                        List<ModelNotification> items = new Gson().fromJson(resp.getData().getAsJsonArray("items"), type);
                        if (notificationView != null) {
                            if (items.isEmpty()) {
                                notificationView.onNotificationListPaging(items, false);
                            } else {
                                boolean isLoadMore = resp.getData().get("to").getAsInt() != resp.getData().get("total").getAsInt();
                                notificationView.onNotificationListPaging(items, isLoadMore);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, Throwable t) {

            }
        });
    }

    /**
     * Converts the ids to strings for the request, so {3, 7} becomes ["3", "7"]; an empty array
     * sends an empty list.
     */
    void readAllNotification(int[] ids, Function.ErrorHttpCallback onErrorCallback, Function.FailedHttpCallback onFailedCallback) {
        Engine.GETService service = ApiUtils.getService();
        ArrayList<String> idList = new ArrayList<>();
        for (int id : ids) {
            idList.add(String.valueOf(id));
        }
        service.readAllNotification(idList).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response resp = response.body();
                    if (resp != null) {
                        if (notificationView != null) {
                            // On success only the view is told; the caller's callbacks are used
                            // only for errors.
                            notificationView.onReadAllNotification();
                        }
                    } else {
                        if (context != null) {
                            onFailedCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    String msg = Engine.getErrorFromJSON(response, response.code());
                    onErrorCallback.execute(String.valueOf(response.code()), msg);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, Throwable t) {
                onFailedCallback.execute(t.getMessage());
            }
        });
    }

    /**
     * Fetches one notification's detail. A successful response with a body tells the view to mark
     * the row at position read, with position and id passed back unchanged. Errors and failures
     * are not reported.
     */
    void getNotificationShow(int position, int id) {
        ApiUtils.getService().getNotificationDetail(id).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response resp = response.body();
                    if (resp != null) {
                        if (notificationView != null) {
                            notificationView.onNotificationShow(position, id);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {

            }
        });
    }
}
