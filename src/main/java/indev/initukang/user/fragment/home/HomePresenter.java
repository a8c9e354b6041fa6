/*
 * Fetches home screen data over Retrofit and passes results to the attached HomeView. Each request
 * is enqueued asynchronously, and a successful body has its data.items array parsed with Gson into
 * a model list. A non-success response goes to the error callback with the HTTP code and the
 * message from Engine.getErrorFromJSON. A null body or transport failure goes to the failed
 * callback. attachView must be called before results can be delivered, and detach drops the view
 * and context so responses arriving later reach no view. The post list methods request pages of
 * show items and compare the to and total fields to decide whether more pages remain.
 */
package indev.initukang.user.fragment.home;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.activity.post.ModelPost;
import indev.initukang.user.activity.post.ModelPostCategory;
import indev.initukang.user.activity.servicekategori.ModelSubKategori;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

class HomePresenter {
    private HomeView homeView;
    private Context context;
    /**
     * Page size sent with every post list request: three posts per page.
     */
    private static final int show = 3;

    void attachView(HomeView view, Context ctx) {
        context = ctx;
        homeView = view;
    }

    void detach() {
        homeView = null;
        context = null;
    }

    void getFeatured(Function.ErrorHttpCallback errorCallback, Function.FailedHttpCallback failedCallback) {
        Call<Response> call = ApiUtils.getGeneral().getFeatured();
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if(response.isSuccessful()) {
                    Response data = response.body();

                    if(data != null) {
                        Type type = new TypeToken<List<ModelSubKategori>>(){}.getType();
                        // Expects the response data object to contain an items array.
                        JsonArray items = data.getData().getAsJsonArray("items");
                        List<ModelSubKategori> serviceList = new Gson().fromJson(items, type);

                        if(homeView != null) {
                            homeView.onKategori(serviceList);
                        }
                    } else {
                        if(context != null) {
                            failedCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    int code = response.code();
                    String message = Engine.getErrorFromJSON(response, code);
                    errorCallback.execute(String.valueOf(code), message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                failedCallback.execute(t.getMessage());
            }
        });
    }

    void getPostCategory(Function.ErrorHttpCallback errorCallback, Function.FailedHttpCallback failedCallback) {
        Call<Response> call = ApiUtils.getGeneral().getPostCategory();
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if(response.isSuccessful()) {
                    Response data = response.body();

                    if(data != null) {
                        Type type = new TypeToken<List<ModelPostCategory>>(){}.getType();
                        JsonArray items = data.getData().getAsJsonArray("items");
                        List<ModelPostCategory> postCategoryList = new Gson().fromJson(items, type);

                        //add Semua category
                        ModelPostCategory data1 = new ModelPostCategory();
                        // Id 0 is the value HomeFragment maps to an empty category filter, and the
                        // entry is marked selected so the chip row starts with it active.
                        data1.setId(0);
                        data1.setName("Semua");
                        data1.setDescription("Semua");
                        data1.setIcon(null);
                        data1.setPublish(true);
                        data1.setIs_select(true);

                        // Inserted at index 0 so it comes first, before the server's categories.
                        postCategoryList.add(0, data1);

                        if(homeView != null) {
                            homeView.onPostCategory(postCategoryList);
                        }
                    } else {
                        if(context != null) {
                            failedCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    int code = response.code();
                    String message = Engine.getErrorFromJSON(response, code);
                    errorCallback.execute(String.valueOf(code), message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                failedCallback.execute(t.getMessage());
            }
        });
    }

    void getPostList(String categori_id, int pageNum, Function.ErrorHttpCallback errorCallback, Function.FailedHttpCallback failedCallback) {
        Call<Response> call = ApiUtils.getGeneral().getPostList(categori_id, pageNum, show);
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if(response.isSuccessful()) {
                    Response data = response.body();

                    if(data != null) {
                        Type type = new TypeToken<List<ModelPost>>(){}.getType();
                        JsonArray items = data.getData().getAsJsonArray("items");
                        List<ModelPost> data1 = new Gson().fromJson(items, type);

                        if(homeView != null) {
                            // An empty page reports no more pages without reading the counters.
                            if(data1.isEmpty()) {
                                homeView.onPostList(data1, false);
                            } else {
                                // More pages are reported while to differs from total: to 3 with
                                // total 7 gives true, while to 7 with total 7 gives false and
                                // stops paging.
                                int showed = data.getData().get("to").getAsInt();
                                int count = data.getData().get("total").getAsInt();
                                boolean isLoadMore = showed != count;
                                homeView.onPostList(data1, isLoadMore);
                            }
                        }
                    } else if(context != null) {
                        failedCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    int code = response.code();
                    String message = Engine.getErrorFromJSON(response, code);
                    errorCallback.execute(String.valueOf(code), message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                failedCallback.execute(t.getMessage());
            }
        });
    }

    /**
     * Sends the same request as getPostList for a later page, but results go to onPostListPaging
     * to be appended. Error responses, null bodies, null lists and transport failures end without
     * any callback.
     */
    void getPostListPaging(String categori_id, int pageNum) {
        Call<Response> call = ApiUtils.getGeneral().getPostList(categori_id, pageNum, show);
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if(response.isSuccessful()) {
                    Response data = response.body();

                    if(data != null) {
                        Type type = new TypeToken<List<ModelPost>>(){}.getType();
                        JsonArray items = data.getData().getAsJsonArray("items");
                        List<ModelPost> modelPosts = new Gson().fromJson(items, type);

                        if(modelPosts != null) {
                            if(homeView != null) {
                                if(modelPosts.isEmpty()) {
                                    homeView.onPostListPaging(modelPosts, false);
                                } else {
                                    int showed = data.getData().get("to").getAsInt();
                                    int count = data.getData().get("total").getAsInt();
                                    boolean isLoadMore = showed != count;
                                    homeView.onPostListPaging(modelPosts, isLoadMore);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) { }
        });
    }
}
