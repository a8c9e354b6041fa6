/*
 * Sends a password reset to the API's forgotPassword call and routes the asynchronous result back.
 * The reset is made of the email and token the screen received, plus the new password and its
 * confirmation. The screen calls attachView before any request and detach when it is destroyed.
 * Success reaches the screen only through the attached ChangePasswordView, while errors go to the
 * two callbacks passed with each request.
 */
package indev.initukang.user.activity.changepassword;

import android.content.Context;

import com.google.gson.JsonObject;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

class ChangePasswordPresenter {

    private ChangePasswordView changePasswordView;
    private Context context;

    void attachView(ChangePasswordView changePasswordView, Context context) {
        this.context = context;
        this.changePasswordView = changePasswordView;
    }

    /**
     * Clearing both fields makes a response that arrives after the screen is destroyed skip the
     * success path and the empty-body path.
     */
    void detach() {
        this.context = null;
        this.changePasswordView = null;
    }

    /* -------------------------- CHANGE PASSWORD FORGOT PASSWORD ---------------------*/
    void changePassword(
            String email,
            String token,
            String password,
            String passwordConfirmation,
            Function.ErrorHttpCallback errorHttpCallback,
            Function.FailedHttpCallback failedHttpCallback) {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("token", token);
        params.addProperty("password", password);
        params.addProperty("password_confirmation", passwordConfirmation);

        ApiUtils.postService().forgotPassword(params).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                if (response.isSuccessful()) {
                    Response respon = response.body();
                    if (respon != null) {
                        // A successful status with a non-null body is treated as the change having
                        // succeeded; the body's contents are not inspected.
                        if (changePasswordView != null) changePasswordView.onChangePassword();
                    } else {
                        if (context != null) failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    // The status is passed as text, so a 422 reply reaches the error callback as
                    // code "422" together with the message Engine derives from the response.
                    String errorMessage = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), errorMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
