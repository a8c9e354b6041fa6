package indev.initukang.user.activity.signin;

import android.content.Context;

import indev.initukang.user.R;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Holds the view and context between attachView and detach; a success after detach is dropped.
 */
class SignInPresenter {
    private SignInView signInView;
    private Context context;

    void attachView(SignInView mSignInView, Context mContext) {
        context = mContext;
        signInView = mSignInView;
    }

    void detach() {
        context = null;
        signInView = null;
    }

    /**
     * Sends email and password as the form Engine.accessToken builds; the tokens of the answer are
     * stored before the view is told, because the profile request that follows needs them.
     */
    void signIn(String email, String password, Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.postService().signIn(Engine.accessToken(email, password)).enqueue(new Callback<TokenModel>() {
            @Override
            public void onResponse(Call<TokenModel> call, retrofit2.Response<TokenModel> response) {
                if (response.isSuccessful()) {
                    TokenModel tokenModel = response.body();
                    if (tokenModel != null) {
                        if (context != null) {
                            Function.writeToken(context, tokenModel.getData().getAccess_token(), tokenModel.getData().getRefresh_token());
                        }
                        if (signInView != null) signInView.onSignIn();
                    } else {
                        if (context != null)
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
