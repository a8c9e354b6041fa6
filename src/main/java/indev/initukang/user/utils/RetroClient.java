package indev.initukang.user.utils;

import android.content.Context;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.signin.TokenModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients, one per base URL. Every request carries the API key, the stored access token
 * and asks for JSON; an expired access token is renewed once with the refresh token (oauth/token)
 * and the request sent again.
 */
public class RetroClient {

    private static final Map<String, Retrofit> clients = new HashMap<>();
    private static final Map<String, Retrofit> tokenClients = new HashMap<>();

    public static synchronized Retrofit getClient(String baseUrl) {
        Retrofit retrofit = clients.get(baseUrl);
        if (retrofit == null) {
            retrofit = build(baseUrl, new OkHttpClient.Builder().authenticator(RetroClient::renewToken));
            clients.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /**
     * For oauth/token only: no authenticator, so a refused renewal never renews again.
     */
    public static synchronized Retrofit getTokenClient(String baseUrl) {
        Retrofit retrofit = tokenClients.get(baseUrl);
        if (retrofit == null) {
            retrofit = build(baseUrl, new OkHttpClient.Builder());
            tokenClients.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    private static Retrofit build(String baseUrl, OkHttpClient.Builder builder) {
        OkHttpClient client = builder.addInterceptor(chain -> {
            Context context = IniTukang.getAppContext();
            return chain.proceed(chain.request().newBuilder()
                    .header("x-api-key", context.getString(R.string.xapi))
                    .header("Authorization", "Bearer " + Function.readAccessToken(context))
                    .header("Accept", "application/json")
                    .build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Called on a 401. Returns null (the 401 reaches the caller, and Engine.getErrorFromJSON ends
     * the session) when there is no refresh token, when the renewed token was refused too, or when
     * the renewal fails.
     */
    private static synchronized Request renewToken(Route route, okhttp3.Response response) throws IOException {
        Context context = IniTukang.getAppContext();
        if (Function.readRefreshToken(context).isEmpty() || response.priorResponse() != null) {
            return null;
        }
        // Another request may have renewed the token while this one waited.
        String current = "Bearer " + Function.readAccessToken(context);
        if (!current.equals(response.request().header("Authorization"))) {
            return response.request().newBuilder().header("Authorization", current).build();
        }
        retrofit2.Response<TokenModel> renewed = ApiUtils.tokenService().refreshToken(Engine.refreshToken(context)).execute();
        if (!renewed.isSuccessful() || renewed.body() == null || renewed.body().getData() == null) {
            return null;
        }
        TokenModel.Data token = renewed.body().getData();
        Function.writeToken(context, token.getAccess_token(), token.getRefresh_token());
        return response.request().newBuilder().header("Authorization", "Bearer " + token.getAccess_token()).build();
    }
}
