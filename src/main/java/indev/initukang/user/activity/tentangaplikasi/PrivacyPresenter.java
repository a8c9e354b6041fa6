/*
 * Loads the privacy page for an attached PrivacyView. If the default SharedPreferences hold JSON
 * under PrivacyActivity.KEY_CACHE, that copy is parsed and delivered at once. Otherwise the page
 * is requested asynchronously through Retrofit. On success, the first element of the returned data
 * array goes to Function.writeCachePrivacy and to the view. attachView must precede loadPrivacy,
 * and detach nulls the view and the context so that success results are not delivered afterwards.
 */
package indev.initukang.user.activity.tentangaplikasi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import indev.initukang.user.R;
import indev.initukang.user.entity.ResponseArray;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PrivacyPresenter {
    private PrivacyView privacyView;
    private Context context;

    void attachView(@NonNull PrivacyView view, @NonNull final Context context) {
        this.context = context;
        this.privacyView = view;
    }

    void detach() {
        this.context = null;
        this.privacyView = null;
    }

    /**
     * The error callback receives the HTTP status as a string plus a message. The failed callback
     * receives plain text for an empty body or a transport failure.
     */
    void loadPrivacy(Function.ErrorHttpCallback errorCallback, final Function.FailedHttpCallback failedCallback) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String defCache = pref.getString(PrivacyActivity.KEY_CACHE, null);
        // Fetch from the API only when no cached page exists
        if (defCache == null) {
            ApiUtils.getGeneral().getPrivacyPolicy().enqueue(new Callback<ResponseArray>() {
                @Override
                public void onResponse(@NonNull Call<ResponseArray> call, @NonNull Response<ResponseArray> response) {
                    if (response.isSuccessful()) {
                        ResponseArray result = response.body();
                        if (result != null) {
                            // A TypeToken keeps the List<ModelPage> element type so that Gson
                            // builds ModelPage objects from the data array.
                            Type type = new TypeToken<List<ModelPage>>() {}.getType();
                            List<ModelPage> list = new Gson().fromJson(result.getData(), type);
                            if (privacyView != null) {
                                // Only the first page of the array is cached and shown.
                                Function.writeCachePrivacy(context, list.get(0));
                                privacyView.onPrivacy(list.get(0));
                            }
                        } else if (context != null) {
                            // The context is checked because detach may already have cleared it
                            // before the response arrives.
                            failedCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    } else {
                        // For non-2xx responses, Engine extracts the message from the error
                        // response together with its status code.
                        String errMsg = Engine.getErrorFromJSON(response, response.code());
                        errorCallback.execute(String.valueOf(response.code()), errMsg);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseArray> call, @NonNull Throwable t) {
                    // Retrofit reports network or conversion errors here, and the message is
                    // passed through unchanged.
                    failedCallback.execute(t.getMessage());
                }
            });
        } else {
            // The cache holds a single ModelPage object, not an array, so it is parsed directly as
            // one page.
            Type type = new TypeToken<ModelPage>() {}.getType();
            ModelPage page = new Gson().fromJson(defCache, type);
            if (privacyView != null) {
                privacyView.onPrivacy(page);
            }
        }
    }
}
