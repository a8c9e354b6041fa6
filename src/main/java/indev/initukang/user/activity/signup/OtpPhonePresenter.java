/*
 * Sends the phone-verification requests, a POST that checks the entered code and a GET that asks
 * for a new code, and routes each outcome. When the code check succeeds with a body, the stored
 * user profile is marked as no longer having a changed phone, then the attached OtpPhoneView is
 * notified. A resend success passes the new resend value to the view. Empty bodies and transport
 * failures go to the failure lambda; non-success HTTP statuses go to the error lambda, with the
 * status code as a string.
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

@SuppressWarnings("ConstantConditions")
class OtpPhonePresenter {

    /**
     * Used only for the empty-body message; detach clears it, which then suppresses that message.
     */
    private Context context;
    // for the stored profile, which is updated also after detach
    private Context appContext;
    private OtpPhoneView otpPhoneView;

    void attachView(OtpPhoneView view, Context context) {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.otpPhoneView = view;
    }

    void detach() {
        context = null;
        otpPhoneView = null;
    }

    /**
     * Body is {"token": token}, the code the user entered; no phone number or email is sent with
     * it.
     */
    void verifyOTPPhone(String token, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("token", token);

        ApiUtils.postService().verifyOTPPhone(requestBody).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();
                    if (body != null) {
                        // After detach the stored profile is still updated, through the
                        // application context; the view is told only while attached.
                        if (appContext != null) {
                            User userProfile = Function.readUserProfile(appContext);
                            if (userProfile != null) {
                                // The flag is cleared only when a stored profile exists; if there
                                // is none, the write is skipped but the view is still told.
                                userProfile.setChangedPhone(false);
                                Function.updateUserProfile(appContext, userProfile);
                            }
                            if (otpPhoneView != null) {
                                otpPhoneView.onVerifyOTPPhone();
                            }
                        }
                    } else {
                        if (context != null) {
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    // Example: a 400 reply gives errorHttpCallback "400" plus the message Engine
                    // parses from the error body. This path and onFailure run whether or not a
                    // view is attached.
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
     * Uses getService rather than postService and sends no body. On success the reply data is
     * converted to OtpModel, and its resend value goes to onVerifyPhone.
     */
    void verifyPhone(Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.getService().verifyPhone().enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();
                    if (body != null) {
                        OtpModel otpModel = Converter.getOTP(body.getData());
                        if (otpPhoneView != null) {
                            otpPhoneView.onVerifyPhone(otpModel.getResend());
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
