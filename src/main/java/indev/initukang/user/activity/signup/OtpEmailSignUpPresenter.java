/*
 * Sends the three sign-up requests with Retrofit. verifyOTPEmail posts the email and code,
 * signUpRegistration posts the email, code, password and confirmation, and signUpReqOTP posts the
 * email to get a new code. All three handle replies the same way. A 2xx reply with a body goes to
 * the attached OtpEmailSignUpView. A 2xx reply without one reports the respon_body_null string
 * through the failure callback while a context is attached. A non-2xx reply goes to the error
 * callback with its status code as text, and a transport failure sends the throwable's message.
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

class OtpEmailSignUpPresenter {
    /**
     * Set by attachView and cleared by detach; success paths skip it when null, so a reply after
     * destroy reaches no view.
     */
    private OtpEmailSignUpView otpEmailSignUpView;
    /**
     * Used only for the null-body message, which is skipped after detach.
     */
    private Context context;

    void attachView(OtpEmailSignUpView otpEmailSignUpView, Context context) {
        this.context = context;
        this.otpEmailSignUpView = otpEmailSignUpView;
    }

    void detach() {
        context = null;
        otpEmailSignUpView = null;
    }

    /**
     * The password is not sent here; it only travels back, with the email and code, through
     * onVerifyOTPSignUp so the view can register.
     */
    void verifyOTPEmail(String email, String otp, String password, Function.ErrorHttpCallback onErrorHttpCallback, Function.FailedHttpCallback onFailedHttpCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("token", otp);

        ApiUtils.postService().verifyOTPSignUp(jsonObject).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response responBody = response.body();

                    if (responBody != null) {
                        if (otpEmailSignUpView != null) {
                            otpEmailSignUpView.onVerifyOTPSignUp(email, otp, password);
                        }
                    } else {
                        if (context != null) {
                            onFailedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    // For example, a 400 reply calls the error callback with "400" and the message
                    // Engine reads from the body.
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

    /**
     * The body uses the keys email, token, password and password_confirmation; on success the view
     * gets no data.
     */
    void signUpRegistration(String email, String otp, String password, String passwordConfirmation, Function.ErrorHttpCallback onErrorHttpCallback, Function.FailedHttpCallback onFailedHttpCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("token", otp);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("password_confirmation", passwordConfirmation);

        ApiUtils.postService().signUpRegistration(jsonObject).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response responBody = response.body();

                    if (responBody != null) {
                        if (otpEmailSignUpView != null) otpEmailSignUpView.onSignUpRegistration();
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

    /**
     * The reply's data becomes an OtpModel, and only its resend value reaches onSignUpReqOtp.
     */
    void signUpReqOTP(String email, Function.ErrorHttpCallback onErrorHttpCallback, Function.FailedHttpCallback onFailedHttpCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);

        ApiUtils.postService().signUpReqOTP(jsonObject).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response responseBody = response.body();

                    if (responseBody != null) {
                        OtpModel otpModel = Converter.getOTP(responseBody.getData());

                        if (otpEmailSignUpView != null) {
                            otpEmailSignUpView.onSignUpReqOtp(otpModel.getResend());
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
