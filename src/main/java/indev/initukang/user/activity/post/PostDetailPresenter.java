/*
 * Fetches one post for PostDetailActivity. attachView stores the view and context, and
 * getPostDetail enqueues the request. On a successful body, Gson converts its data into a
 * ModelPost that is handed to onPostDetail. Non-success statuses go to the HTTP error callback
 * with the code and a message extracted by Engine, while a null body or transport failure goes to
 * the failed callback; detach clears both references so a late success is dropped.
 */
package indev.initukang.user.activity.post;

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

import retrofit2.Call;
import retrofit2.Callback;

class PostDetailPresenter {

    private Context context;
    private PostDetailView postDetailView;

    void attachView(PostDetailView mView, Context mContext) {
        this.context = mContext;
        this. postDetailView = mView;
    }

    void detach() {
        context = null;
        postDetailView = null;
    }

    void getPostDetail(String id, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.getGeneral().getPostDetail(id).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response res = response.body();
                    if (res != null) {
                        Type typeModelPost = new TypeToken<ModelPost>() {}.getType();
                        // The TypeToken gives Gson the target type for the data element inside the
                        // response wrapper.
                        ModelPost modelPost = new Gson().fromJson(res.getData(), typeModelPost);

                        if (postDetailView != null) {
                            postDetailView.onPostDetail(modelPost);
                        }
                    } else {
                        // A null body on a success status is reported only while a context remains
                        // to resolve the message string.
                        if (context != null) failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    String msgErrorHttp = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), msgErrorHttp);
                }
            }
            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                // Transport failures, such as no connection, arrive here, and the throwable's
                // message is passed on unchanged.
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
