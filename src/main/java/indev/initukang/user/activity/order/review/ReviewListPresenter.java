/*
 * Loads an order's reviews page by page for a list screen. getReviewList fetches a first page with
 * full error reporting and gives the view the summary score, the items and whether the user has
 * already reviewed. getReviewListPaging fetches further pages and passes on only the items. Both
 * read the items array of the data object through Gson, and both skip the view once detach has
 * cleared it.
 */
package indev.initukang.user.activity.order.review;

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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

class ReviewListPresenter {
    private Context context;
    private ReviewListView reviewListView;

    void attachView(ReviewListView reviewListView, Context context) {
        this.context = context;
        this.reviewListView = reviewListView;
    }

    void detach() {
        this.context = null;
        this.reviewListView = null;
    }

    /**
     * Both callbacks are required. A non-2xx status goes to errorHttpCallback with the code as
     * text, and a failed call goes to failedHttpCallback with the exception message; both run even
     * when no view is attached.
     */
    void getReviewList(String orderId, int page, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.getService().getReviewList(orderId, page).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();

                    if (body != null) {
                        Type reviewItemType = new TypeToken<List<ModelItemReview>>() {
                        }.getType();
                        // The TypeToken keeps the element type, so Gson builds ModelItemReview
                        // objects and not generic maps. The data object must hold an items array
                        // and a summary_score value.
                        List<ModelItemReview> items = new Gson().fromJson(body.getData().getAsJsonArray("items"), reviewItemType);
                        String summary_score = body.getData().get("summary_score").getAsString();
                        boolean hasOwnReview = false;

                        // hasOwnReview ends true if any item is marked as the user's own; for
                        // example, items flagged false, true, false give true.
                        for (int x = 0; x < items.size(); x++) {
                            if (items.get(x).getIsMine()) hasOwnReview = true;
                        }

                        if (reviewListView != null) {
                            // The view receives the score, then the items, then the own-review
                            // flag, in that order.
                            reviewListView.setSummaryScore(summary_score);

                            reviewListView.onReviewList(items);

                            reviewListView.setFeedbackButton(hasOwnReview);
                        }
                    } else {
                        if (context != null) {
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    String error_message = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), error_message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }

    /**
     * Fetches later pages. An error status, a null body or a network failure is ignored, so the
     * view gets no call and keeps what it has.
     */
    void getReviewListPaging(String orderId, int page) {
        ApiUtils.getService().getReviewList(orderId, page).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();

                    if (body != null) {
                        Type reviewItemType = new TypeToken<List<ModelItemReview>>() {
                        }.getType();
                        List<ModelItemReview> items = new Gson().fromJson(body.getData().getAsJsonArray("items"), reviewItemType);

                        if (reviewListView != null) {
                            reviewListView.onReviewListPaging(items);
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
