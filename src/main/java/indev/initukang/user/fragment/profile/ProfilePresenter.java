package indev.initukang.user.fragment.profile;

import android.content.Context;

import androidx.annotation.NonNull;

import indev.initukang.user.R;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Loads the signed-in user's profile (GET profile), stores it with Function.saveUserProfile and
 * hands the stored User to the attached view. A 401 reaches the error callback as "401", after
 * Engine.getErrorFromJSON has ended the stored session.
 */
public class ProfilePresenter {
    private ProfileView profileView;
    private Context context;

    public void attachView(ProfileView view, Context ctx) {
        profileView = view;
        context = ctx;
    }

    public void detach() {
        profileView = null;
        context = null;
    }

    /**
     * Restores the stored session at start or after a sign-in. Without a stored access token the
     * user is a guest and success comes at once, without a request.
     */
    public void signInProfile(Function.GeneralCallback successCallback, Function.ErrorHttpCallback errorCallback, Function.FailedHttpCallback failedCallback) {
        if (Function.readAccessToken(context).isEmpty()) {
            successCallback.execute();
        } else {
            requestProfile(context, successCallback, errorCallback, failedCallback);
        }
    }

    public void getProfile(Context ctx, Function.ErrorHttpCallback errorCallback, Function.FailedHttpCallback failedCallback) {
        requestProfile(ctx, () -> { }, errorCallback, failedCallback);
    }

    private void requestProfile(Context ctx, Function.GeneralCallback successCallback, Function.ErrorHttpCallback errorCallback, Function.FailedHttpCallback failedCallback) {
        ApiUtils.getService().getProfile().enqueue(new Callback<Response>() {
            @Override
            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    Response body = response.body();
                    if (body != null) {
                        Function.saveUserProfile(ctx, Converter.getProfile(body.getData()));
                        if (profileView != null) {
                            profileView.onSignInProfile(Function.readUserProfile(ctx));
                        }
                        successCallback.execute();
                    } else {
                        failedCallback.execute(ctx.getString(R.string.respon_body_null));
                    }
                } else {
                    int code = response.code();
                    String message = Engine.getErrorFromJSON(response, code);
                    errorCallback.execute(String.valueOf(code), message);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {
                failedCallback.execute(t.getMessage());
            }
        });
    }
}
