/*
 * Sends the old password, new password and confirmation to the API's changePassword call and
 * routes the asynchronous result. attachView must run before a request for a success to reach the
 * screen, and detach clears both fields so that a later response skips the success and empty-body
 * paths. A successful reply with a body calls onChangePassword. An empty successful body or a
 * transport failure goes to the failed callback. A non-2xx status goes to the error callback, with
 * the status code as text.
 */
package indev.initukang.user.activity.changepasswordprofile;

import android.content.Context;

import com.google.gson.JsonObject;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

class ChangePasswordProfilePresenter {

    private ChangePasswordProfileView changePasswordProfileView;
    private Context context;

    void attachView(ChangePasswordProfileView changePasswordProfileView, Context context) {
        this.context = context;
        this.changePasswordProfileView = changePasswordProfileView;
    }

    void detach() {
        this.context = null;
        this.changePasswordProfileView = null;
    }

    void changePassword(String kataSandiLama, String kataSandiBaru, String konfirmasi,
                        Function.ErrorHttpCallback errorHttpCallback,
                        Function.FailedHttpCallback failedHttpCallback) {
        JsonObject params = new JsonObject();
        params.addProperty("current_password", kataSandiLama);
        params.addProperty("new_password", kataSandiBaru);
        params.addProperty("new_password_confirmation", konfirmasi);

        // permintaan ditandai sebagai PUT melalui field _method
        params.addProperty("_method", "PUT");

        ApiUtils.postService().changePassword(params).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response job = response.body();
                    if (job != null) {
                        if (changePasswordProfileView != null) changePasswordProfileView.onChangePassword();
                    } else {
                        // When the screen is detached, the empty-body case is dropped without any
                        // callback, because building the message needs the context.
                        if (context != null) failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    String errorMessage = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), errorMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Throwable.getMessage can return null, in which case the callback receives null
                // as the message.
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }

}
