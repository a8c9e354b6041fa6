/*
 * Sends a review form to the server and reports the result to an attached view. attachView must
 * come before addReview for a success to reach the view. detach clears the view and the context,
 * so a reply that arrives after the screen is gone is dropped on those paths.
 */
package indev.initukang.user.activity.order.review;

import android.content.Context;

import androidx.annotation.NonNull;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

class ReviewFormPresenter {
    private ReviewFormView reviewFormView;
    private Context context;

    void attachView(ReviewFormView reviewFormView, Context context) {
        this.reviewFormView = reviewFormView;
        this.context = context;
    }

    void detach() {
        reviewFormView = null;
        context = null;
    }

    /**
     * A success with a body calls onSuccess. A null body reports a string resource through
     * failedHttpCallback, but only while a context is attached. A non-2xx status sends the code as
     * text, e.g. "422", with the message Engine extracts, to errorHttpCallback. A network failure
     * sends the exception message, which may be null. These last two run even after detach.
     */
    void addReview(HashMap<String, String> reviewSend, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.postService().reviewSubmit(reviewSend).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();

                    if (body != null) {
                        if (reviewFormView != null) {
                            reviewFormView.onSuccess();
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
}
