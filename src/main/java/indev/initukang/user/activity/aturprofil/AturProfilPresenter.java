/*
 * Asks the server to start email or phone verification and passes the resend value from the reply
 * to the settings screen. A 2xx reply with a body is converted by Converter.getOTP, and its
 * getResend value goes to the attached AturProfilView. An empty body reports the respon_body_null
 * string, a non-2xx reply gives the status code and extracted message to onErrorHttp, and a
 * transport failure gives the exception message to onFailed. attachView and detach set and clear
 * the view and Context those replies read.
 */
package indev.initukang.user.activity.aturprofil;

import android.content.Context;

import indev.initukang.user.R;
import indev.initukang.user.activity.signup.OtpModel;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

class AturProfilPresenter {

    /**
     * Used only to resolve the empty-body message; when it is null after detach, that failure goes
     * unreported.
     */
    private Context context;
    private AturProfilView aturProfilView;

    void attachView(AturProfilView aturProfilView, Context context){
        this.context = context;
        this.aturProfilView = aturProfilView;
    }

    void detach() {
        this.context = null;
        this.aturProfilView = null;
    }


    void verifyEmail(Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){
        Call<Response> call = ApiUtils.getService().verifyEmail();

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        // Conversion runs before the view check, so it still happens after detach,
                        // but the result is then dropped.
                        OtpModel otp = Converter.getOTP(res.getData());
                        if(aturProfilView != null){
                            aturProfilView.onVerifyEmail(otp.getResend());
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }

    /**
     * Same flow as verifyEmail, but calls verifyPhone and reports to onVerifyPhone.
     */
    void verifyPhone(Function.ErrorHttpCallback onErrorHttp, Function.FailedHttpCallback onFailed){

        Call<Response> call = ApiUtils.getService().verifyPhone();

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if(response.isSuccessful()){
                    Response res = response.body();

                    if(res != null){
                        OtpModel otp = Converter.getOTP(res.getData());
                        if(aturProfilView != null){
                            aturProfilView.onVerifyPhone(otp.getResend());
                        }
                    }
                    else {
                        if(context != null){
                            onFailed.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                }
                else {
                    String ErrMessage = Engine.getErrorFromJSON(response,response.code());
                    onErrorHttp.execute(String.valueOf(response.code()),ErrMessage);
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                onFailed.execute(throwable.getMessage());
            }
        });
    }
}
