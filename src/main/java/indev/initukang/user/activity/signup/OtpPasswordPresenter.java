/*
 * Sends the two password-reset requests, checking an emailed code and asking for a new one, as
 * JSON POST calls through Retrofit, and routes each outcome. A success reply with a body goes to
 * the attached OtpPasswordView. An empty body or a transport failure goes to the failure lambda. A
 * non-success HTTP status goes to the error lambda, with the status code as a string. The view and
 * context are held only between attachView and detach.
 */
package indev.initukang.user.activity.signup;

import android.content.Context;

import com.google.gson.JsonObject;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

@SuppressWarnings("ConstantConditions")
class OtpPasswordPresenter {

    /**
     * Used only for the empty-body message; after detach it is null and that message is not sent.
     */
    private Context context;
    private OtpPasswordView otpPasswordView;

    void attachView(OtpPasswordView view, Context context) {
        this.context = context;
        this.otpPasswordView = view;
    }

    void detach() {
        context = null;
        otpPasswordView = null;
    }

    /**
     * Body is {"email": email, "token": token}; on success the same email and token are handed to
     * onVerifyOtp.
     */
    void verifyOTP(String email, String token, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("email", email);
        requestBody.addProperty("token", token);

        ApiUtils.postService().verifyOTP(requestBody).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();
                    if (body != null) {
                        if (otpPasswordView != null) {
                            otpPasswordView.onVerifyOtp(email, token);
                        }
                    } else {
                        if (context != null) {
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    // Example: a 422 reply calls errorHttpCallback with "422" and the message
                    // Engine extracts from the error body. This branch and onFailure do not check
                    // whether a view is attached.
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

    /**
     * Body is {"email": email}; the reply data is converted to OtpModel, and its resend value
     * becomes the next countdown.
     */
    void forgotPasswordReqOtp(String email, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("email", email);

        ApiUtils.postService().forgotPasswordReqOTP(requestBody).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();
                    if (body != null) {
                        OtpModel otpModel = Converter.getOTP(body.getData());
                        if (otpPasswordView != null) {
                            otpPasswordView.onForgotPasswordReqOtp(otpModel.getResend());
                        }
                    } else {
                        if (context != null) {
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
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
