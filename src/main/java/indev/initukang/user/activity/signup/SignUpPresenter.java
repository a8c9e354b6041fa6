/*
 * Sends sign-up and social sign-in requests through Retrofit and reports results back to the
 * attached SignUpView. Success calls the view. A non-2xx response goes to the error callback with
 * its status code and a parsed message, and a transport failure goes to the failure callback with
 * the exception message. View calls are skipped once detach has cleared the view.
 */
package indev.initukang.user.activity.signup;

import android.content.Context;

import com.google.gson.JsonObject;

import indev.initukang.user.R;
import indev.initukang.user.activity.signin.TokenModel;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

class SignUpPresenter {
    private SignUpView signUpView;
    private Context context;

    void attachView(SignUpView mSignUpView, Context mContext) {
        context = mContext;
        signUpView = mSignUpView;
    }

    /**
     * Clearing both references makes any later response skip the view calls and the context-based
     * message.
     */
    void detach() {
        context = null;
        signUpView = null;
    }

    void checkSignUpAction(String email, String name, String password, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        // Only email and name are posted; password is just carried through to onSignUp.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("name", name);

        ApiUtils.postService().signUp(jsonObject).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response objectResponse = response.body();
                    if (objectResponse != null) {
                        if (signUpView != null) {
                            // Converter.getOTP reads the response data, and only its resend value
                            // reaches the view.
                            OtpModel otpModel = Converter.getOTP(objectResponse.getData());
                            signUpView.onSignUp(email,password,otpModel.getResend());
                        }
                    } else {
                        // A 2xx response with no body is reported through the failure callback
                        // using a string resource, and only while a context is attached.
                        if (context != null)
                            failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    // For example, a 422 response calls errorHttpCallback with "422" and the
                    // message Engine.getErrorFromJSON extracts.
                    String errorMsg = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), errorMsg);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }

    /**
     * Uses the context argument, not the attached field, for writing tokens and for the empty-body
     * message.
     */
    void checkSignUpSocmed(Context context, String driver, String accessToken, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("driver", driver);
        jsonObject.addProperty("access_token", accessToken);

        ApiUtils.postService().signInSocmed(jsonObject).enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, retrofit2.Response<TokenModel> response) {
                if (response.isSuccessful()) {
                    TokenModel tokenModel = response.body();
                    if (tokenModel != null) {
                        String token = tokenModel.getData().getAccess_token();
                        String refreshToken = tokenModel.getData().getRefresh_token();
                        // The access and refresh tokens are stored before the view is told, so the
                        // profile request started by onSuccessSocmed can use them.
                        Function.writeToken(context, token, refreshToken);

                        if (signUpView != null) signUpView.onSuccessSocmed();

                    } else {
                        failedHttpCallback.execute(context.getString(R.string.respon_body_null));
                    }
                } else {
                    String errorMsg = Engine.getErrorFromJSON(response, response.code());
                    errorHttpCallback.execute(String.valueOf(response.code()), errorMsg);
                }
            }

            @Override
            public void onFailure(Call<TokenModel> call, Throwable t) {
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
