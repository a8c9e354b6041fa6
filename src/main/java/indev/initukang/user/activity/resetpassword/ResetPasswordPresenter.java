/*
 * Requests a password-reset OTP. forgotPasswordReqOTP posts a JSON object holding only the email,
 * and Converter.getOTP turns a successful body into an OtpModel whose resend value goes to the
 * attached view along with the email. Non-success statuses pass the status code and Engine's
 * extracted message to the HTTP error callback, while a null body or transport failure goes to the
 * failed callback. attachView must run before a request for the success to be delivered, and
 * detach clears the view and context.
 */
package indev.initukang.user.activity.resetpassword;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import indev.initukang.user.R;
import indev.initukang.user.activity.signup.OtpModel;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

class ResetPasswordPresenter {

    private Context context;
    private ResetPasswordView resetPasswordView;

    void attachView(ResetPasswordView mView, Context mContext) {
        this.context = mContext;
        this. resetPasswordView = mView;

    }

    void detach() {
        context = null;
        resetPasswordView = null;
    }

    void forgotPasswordReqOTP(String email, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {

        JsonObject jsonObject = new JsonObject();
        // The email is sent exactly as it was passed in, with no trimming or normalising here.
        jsonObject.addProperty("email", email);

        ApiUtils.postService().forgotPasswordReqOTP(jsonObject).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response res = response.body();
                    if (res != null) {
                        OtpModel otpModel = Converter.getOTP(res.getData());

                        if (resetPasswordView != null) {
                            // The email comes from the method argument rather than the response,
                            // so the OTP screen gets the address the user typed.
                            resetPasswordView.onForgotPasswordReqOTP(
                                    email,
                                    otpModel.getResend()
                            );
                        }
                    } else {
                        if (context != null) failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    // The extracted message is what the activity tests as a date when deciding
                    // between opening the OTP screen and showing a warning.
                    String msgErrorHttp = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), msgErrorHttp);
                }
            }
            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                failedHttpCallback.execute(t.getMessage());
            }
        });

    }

}
