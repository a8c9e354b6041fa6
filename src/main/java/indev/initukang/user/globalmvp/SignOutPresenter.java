/*
 * A view and Context are attached with attachView before signOut and nulled by detach. Once the
 * server call succeeds, the stored profile and tokens are cleared first and only then is onSignOut
 * called. A non-2xx reply goes to errorHttpCallback with the status code as text and the message
 * from Engine.getErrorFromJSON. A network failure goes to failedHttpCallback with the exception
 * message.
 */
package indev.initukang.user.globalmvp;

import android.content.Context;

import com.facebook.login.LoginManager;

import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Signs the user out on the server, then clears the stored session the way
 * Engine.getErrorFromJSON does on a 401: profile, both tokens and the Facebook login.
 */
public class SignOutPresenter {
    private SignOutView signOutView;
    private Context context;

    public void attachView(SignOutView view, Context ctx) {
        signOutView = view;
        context = ctx;
    }

    public void detach() {
        signOutView = null;
        context = null;
    }

    public void signOut(Function.ErrorHttpCallback errorHttpCallback, Function.FailedHttpCallback failedHttpCallback) {
        ApiUtils.getService().signOut().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                if (response.isSuccessful()) {
                    // Clearing needs a Context, so it is skipped when the presenter was detached
                    // before the reply came back.
                    if (context != null) {
                        Function.deleteUserProfile(context);
                        // Empty strings overwrite both stored tokens.
                        Function.writeToken(context, "", "");
                        LoginManager.getInstance().logOut();
                    }
                    if (signOutView != null) signOutView.onSignOut();
                } else {
                    String errorMsg = Engine.getErrorFromJSON(response, response.code());
                    // Neither callback is null-checked, and both still run after detach.
                    errorHttpCallback.execute(String.valueOf(response.code()), errorMsg);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                failedHttpCallback.execute(t.getMessage());
            }
        });
    }
}
