/*
 * Sends the two email-verification requests with Retrofit: verifyOTPEmail posts the typed code as
 * "token", and verifyEmail asks for a new code. Each call takes two callbacks. The error callback
 * handles non-2xx replies and gets the status code as text plus a message from
 * Engine.getErrorFromJSON. The failure callback handles a null body or a transport error.
 * Successful results go to the attached OtpEmailView instead, so attachView must run before either
 * call.
 */
package indev.initukang.user.activity.signup;

import android.content.Context;

import com.google.gson.JsonObject;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.entity.User;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Holds the view and context between attachView and detach; success paths check the view for null
 * before calling it. The application context, for the stored profile, outlives detach.
 */
class OtpEmailPresenter {
    private OtpEmailView otpEmailView;
    private Context context;
    private Context appContext;

    void attachView(OtpEmailView otpEmailView, Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.otpEmailView = otpEmailView;
    }

    void detach() {
        context = null;
        otpEmailView = null;
    }

    /**
     * Posts {"token": otp}. A 2xx reply with no body reports the respon_body_null string through
     * the failure callback, and only while a context is attached.
     */
    void verifyOTPEmail(String otp, Function.ErrorHttpCallback onErrorHttpCallback, Function.FailedHttpCallback onFailedHttpCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", otp);

        ApiUtils.postService().verifyOTPEmail(jsonObject).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response responBody = response.body();

                    if (responBody != null) {
                        // Clears the changed-email flag in the stored profile before telling the
                        // view, also after detach; skipped when no profile is stored.
                        User user = Function.readUserProfile(appContext);
                        if (user != null) {
                            user.setChangedEmail(false);
                            Function.updateUserProfile(appContext, user);
                        }

                        if (otpEmailView != null) otpEmailView.onVerifyOtpEmail();
                    } else {
                        if (context != null) {
                            onFailedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    // For example, a 422 reply calls the error callback with code "422" and
                    // whatever message Engine reads from the error body.
                    String errorMessage = Engine.getErrorFromJSON(response, response.code());
                    onErrorHttpCallback.execute(String.valueOf(response.code()), errorMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Network or conversion failures land here, and only the throwable's message is
                // passed on.
                onFailedHttpCallback.execute(t.getMessage());
            }
        });
    }

    /**
     * Sends no request body. On a 2xx reply the data is converted and only its resend value
     * reaches the view.
     */
    void verifyEmail(Function.ErrorHttpCallback onErrorHttpCallback, Function.FailedHttpCallback onFailedHttpCallback) {
        ApiUtils.getService().verifyEmail().enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response responseBody = response.body();

                    if (responseBody != null) {
                        // Converter builds an OtpModel from the reply's data field.
                        OtpModel otpModel = Converter.getOTP(responseBody.getData());

                        if (otpEmailView != null) {
                            otpEmailView.onVerifyEmail(otpModel.getResend());
                        }
                    } else {
                        if (context != null) {
                            onFailedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    String errorMessage = Engine.getErrorFromJSON(response, response.code());
                    onErrorHttpCallback.execute(String.valueOf(response.code()), errorMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                onFailedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
