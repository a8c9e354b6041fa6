/*
 * Declares the app's HTTP endpoints as Retrofit interfaces, plus helpers around them. ApiUtils
 * builds GETService, POSTService and DELETEService on the versioned user path and GETGeneral on
 * the general path, so each relative path here is appended to that base. POSTService is also built
 * on the bare base URL for token calls. Two map builders produce form bodies for the sign-in and
 * refresh calls. getErrorFromJSON turns a failed response's error body into a message and, on 401,
 * clears the stored session as a side effect.
 */
package indev.initukang.user.utils;

import android.content.Context;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import indev.initukang.user.IniTukang;
import indev.initukang.user.R;
import indev.initukang.user.activity.signin.TokenModel;
import indev.initukang.user.entity.ResponseArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public class Engine {
    public interface GETService {
        @GET("profile")
        Call<indev.initukang.user.entity.Response> getProfile();

        @GET("order/list")
        Call<indev.initukang.user.entity.Response> getOrderList(@Query("keyword") String keyword, @Query("page") int page, @Query("show") int show, @Query("status") String status);

        @GET("notification/get")
        Call<indev.initukang.user.entity.Response> getNotificationList(@Query("type") String type, @Query("page") int page, @Query("show") int show);

        @GET("notification/show")
        Call<indev.initukang.user.entity.Response> getNotificationDetail(@Query("id") int id);

        @GET("setting/address/get")
        Call<indev.initukang.user.entity.Response> getAddress();

        @GET("setting/address/show")
        Call<indev.initukang.user.entity.Response> getAddressSingle(@Query("id") String id);

        /**
         * Call<Void> reports only success or failure; any reply body is discarded.
         */
        @GET("authenticate/signout")
        Call<Void> signOut();

        /**
         * Retrofit adds one id[] pair per list element, so ["3","7"] sends id[] twice, and an
         * empty list adds no parameter.
         */
        @GET("notification/readed")
        Call<indev.initukang.user.entity.Response> readAllNotification(@Query("id[]") List<String> id);

        @GET("verification/phone/send")
        Call<indev.initukang.user.entity.Response> verifyPhone();

        @GET("verification/email/send")
        Call<indev.initukang.user.entity.Response> verifyEmail();

        @GET("order/job/detail")
        Call<indev.initukang.user.entity.Response> getJobDetail(@Query("order") String order);

        @GET("reward/get")
        Call<indev.initukang.user.entity.Response> getRewardList(@Query("page") int page);

        @GET("voucher/get")
        Call<indev.initukang.user.entity.Response> getVoucherList(@Query("keyword") String keyword, @Query("page") int page);

        @GET("order/show")
        Call<indev.initukang.user.entity.Response> getOrderShow(@Query("order") String order);

        @GET("order/activity")
        Call<indev.initukang.user.entity.Response> getOrderAktivitas(@Query("order") String order);

        /**
         * Integer rather than int, so a null voucher leaves the parameter out entirely.
         */
        @GET("voucher/show")
        Call<indev.initukang.user.entity.Response> getVoucherDetail(@Query("voucher") Integer voucher);

        @GET("order/review/get")
        Call<indev.initukang.user.entity.Response> getReviewList(@Query("artisan") String artisan, @Query("page") int page);

        @GET("order/review/show")
        Call<indev.initukang.user.entity.Response> getReviewShow(@Query("order") String order);
    }

    /**
     * Built on generalURL(), so "region/state/get" becomes the base plus
     * "v1/general/region/state/get". getCity is filtered by a state value and getDistrict by a
     * city value.
     */
    public interface GETGeneral {
        @GET("region/state/get")
        Call<indev.initukang.user.entity.Response> getState();

        @GET("region/city/get")
        Call<indev.initukang.user.entity.Response> getCity(@Query("state") String state);

        @GET("region/district/get")
        Call<indev.initukang.user.entity.Response> getDistrict(@Query("city") String cityId);

        @GET("cancel-reason/get")
        Call<ResponseArray> getReason();

        @GET("service-category/get")
        Call<indev.initukang.user.entity.Response> getListCategory();

        @GET("service-search")
        Call<ResponseArray> getSearchCategory(@Query("keyword") String keyword);

        @GET("service-category-featured/get")
        Call<indev.initukang.user.entity.Response> getFeatured();

        /**
         * The query is fixed inside the path, so the method takes no arguments; getTermCondition
         * works the same way with another type value.
         */
        @GET("page/get?type=kebijakan-dan-privasi-user")
        Call<ResponseArray> getPrivacyPolicy();

        @GET("page/get?type=syarat-dan-ketentuan-user")
        Call<ResponseArray> getTermCondition();

        @GET("post/get")
        Call<indev.initukang.user.entity.Response> getPostList(@Query("category_id") String category_id, @Query("page") int page, @Query("show") int show);

        @GET("post/show")
        Call<indev.initukang.user.entity.Response> getPostDetail(@Query("id") String id);

        @GET("post/get-category")
        Call<indev.initukang.user.entity.Response> getPostCategory();

        @GET("version/show")
        Call<indev.initukang.user.entity.Response> getShowVersion(@Query("type") String type, @Query("version") String version);

        @GET("version/check")
        Call<indev.initukang.user.entity.Response> getCheckVersion(@Query("type") String type, @Query("version") String version);
    }

    /**
     * ApiUtils builds this interface twice: postService() on the user path and tokenService() on
     * baseURL. The factory chosen decides where a path such as "oauth/token" lands. Sign-in and
     * refresh return TokenModel directly instead of the Response wrapper.
     */
    public interface POSTService {
        @FormUrlEncoded
        @POST("authenticate/signin")
        Call<TokenModel> signIn(@FieldMap HashMap<String,String> body);

        @POST("authenticate/signin/socmed")
        Call<TokenModel> signInSocmed(@Body JsonObject body);

        @POST("authenticate/register")
        Call<indev.initukang.user.entity.Response> signUp(@Body JsonObject body);

        @POST("authenticate/set-password")
        Call<indev.initukang.user.entity.Response> signUpRegistration(@Body JsonObject body);

        @POST("authenticate/resend/otp/email")
        Call<indev.initukang.user.entity.Response> signUpReqOTP(@Body JsonObject body);

        @POST("authenticate/verify/otp/email")
        Call<indev.initukang.user.entity.Response> verifyOTPSignUp(@Body JsonObject body);

        @POST("authenticate/forgot/send")
        Call<indev.initukang.user.entity.Response> forgotPasswordReqOTP(@Body JsonObject body);

        @POST("authenticate/forgot/verify")
        Call<indev.initukang.user.entity.Response> verifyOTP(@Body JsonObject body);

        @POST("authenticate/forgot/store")
        Call<indev.initukang.user.entity.Response> forgotPassword(@Body JsonObject body);

        @POST("authenticate/update-password")
        Call<indev.initukang.user.entity.Response> changePassword(@Body JsonObject body);

        @Multipart
        @POST("profile/update")
        Call<indev.initukang.user.entity.Response> updateProfile(@Part MultipartBody.Part body, @PartMap HashMap<String, RequestBody> parameter);

        /**
         * The HTTP verb stays POST; the method string travels only as the _method form field,
         * beside fcm_token and device_id.
         */
        @FormUrlEncoded
        @POST("profile/device-token")
        Call<indev.initukang.user.entity.Response> tokenProfile(@Field("_method") String method, @Field("fcm_token") String token, @Field("device_id") String deviceId);

        @FormUrlEncoded
        @POST("setting/address/update")
        Call<indev.initukang.user.entity.Response> updateAddress(@FieldMap HashMap<String, String> parameters);

        @FormUrlEncoded
        @POST("setting/address/store")
        Call<indev.initukang.user.entity.Response> addAddress(@FieldMap HashMap<String, String> parameters);

        @POST("verification/email/verify")
        Call<indev.initukang.user.entity.Response> verifyOTPEmail(@Body JsonObject body);

        @POST("verification/phone/verify")
        Call<indev.initukang.user.entity.Response> verifyOTPPhone(@Body JsonObject body);

        /**
         * Takes a prebuilt RequestBody, so the caller sets the content type and no converter is
         * involved.
         */
        @POST("order/request")
        Call<indev.initukang.user.entity.Response> requestOrder(@Body RequestBody params);

        @FormUrlEncoded
        @POST("order/job/approval")
        Call<indev.initukang.user.entity.Response> jobApproval(@FieldMap HashMap<String, String> parameters);

        @FormUrlEncoded
        @POST("oauth/token")
        Call<TokenModel> refreshToken(@FieldMap HashMap<String, String> parameters);

        @FormUrlEncoded
        @POST("order/search")
        Call<indev.initukang.user.entity.Response> prepareOrder(@Field("service") String service,
                                         @Field("address") String address,
                                         @Field("date") String date,
                                         @Field("start_time") String start_time,
                                         @Field("end_time") String end_time);

        @FormUrlEncoded
        @POST("order/search")
        Call<indev.initukang.user.entity.Response> prepareOrderWithVoucher(@Field("service") String service,
                                         @Field("address") String address,
                                         @Field("date") String date,
                                         @Field("start_time") String start_time,
                                         @Field("end_time") String end_time,
                                         @Field("voucher") String voucher);

        /**
         * As in tokenProfile, _method is only a form field; the code argument goes out under the
         * field name order.
         */
        @FormUrlEncoded
        @POST("order/cancel")
        Call<indev.initukang.user.entity.Response> setCancelled(@Field("_method") String method,
                                    @Field("order") String code,
                                    @Field("reason") String reason);


        @FormUrlEncoded
        @POST("order/payment/cc")
        Call<indev.initukang.user.entity.Response> setCreditCard(@Field("order") String order,
                                     @Field("type") String type);

        @FormUrlEncoded
        @POST("order/payment/ovo")
        Call<indev.initukang.user.entity.Response> setOvo(@Field("order") String order,
                              @Field("phone") String phone,
                              @Field("type") String type);

        /**
         * The raw JSON reply comes back without the Response wrapper.
         */
        @FormUrlEncoded
        @POST("order/chat/send")
        Call<JsonObject> setSendChat(@Field("order") String order,
                                     @Field("message") String message,
                                     @Field("datetime") String datetime);

        @FormUrlEncoded
        @POST("order/review/store")
        Call<indev.initukang.user.entity.Response> reviewSubmit(@FieldMap HashMap<String, String> parameters);
    }

    /**
     * Built on the user path; the address id travels in the query string.
     */
    public interface DELETEService {
        @DELETE("setting/address/delete")
        Call<indev.initukang.user.entity.Response> deleteAddress(@Query("id") String id);
    }

    /**
     * Builds the signIn form with the keys email and password. A new map is made on each call.
     */
    public static HashMap<String,String> accessToken(String email, String password){
        HashMap<String,String> object = new HashMap<>();
        object.put("email", email);
        object.put("password", password);
        return object;
    }

    /**
     * Builds the refresh form: fixed grant_type and provider, client id and secret from string
     * resources, and the stored refresh token from Function.readRefreshToken. Package-private,
     * like ApiUtils.tokenService.
     */
    static HashMap<String,String> refreshToken(Context context){
        HashMap<String,String> object = new HashMap<>();
        object.put("grant_type", "refresh_token");
        object.put("client_id", context.getString(R.string.clientId));
        object.put("client_secret", context.getString(R.string.clientSecret));
        object.put("refresh_token", Function.readRefreshToken(context));
        object.put("provider", "users");
        return object;
    }

    /**
     * Branches on statusCode as passed in, not on hasil.code(). Returns "" for any status not
     * listed, and also when parsing fails, since the exception is only printed. string() consumes
     * an OkHttp body, so this reads it once per response.
     */
    public static String getErrorFromJSON(Response hasil, int statusCode){
        ResponseBody errorBody = hasil.errorBody();
        String message = "";
        if(null != errorBody){
            try {
                switch(statusCode) {
                    // Two-level parse: the data value is read as text, parsed again, and its
                    // message returned. For example, {"data":{"message":"Invalid"}} gives
                    // "Invalid".
                    case 400:
                    case 402:
                        JSONObject jObjError = new JSONObject(errorBody.string());
                        JSONObject jDesc = new JSONObject(jObjError.getString("data"));
                        message = jDesc.getString("message");
                        break;
                    // Same two-level parse as 400 and 402.
                    case 500:
                        JSONObject jObjError2 = new JSONObject(errorBody.string());
                        JSONObject jDesc2 = new JSONObject(jObjError2.getString("data"));
                        message = jDesc2.getString("message");
                        break;
                    // Here the message sits at the top level, not under data. The clearing below
                    // runs only if that parse succeeded, because an exception jumps straight to
                    // the catch.
                    case 401:
                        JSONObject jObjError3 = new JSONObject(errorBody.string());
                        message = jObjError3.getString("message");
                        //Logout here
                        if (IniTukang.getAppContext() != null) {
                            Function.deleteUserProfile(IniTukang.getAppContext());
                            Function.writeToken(IniTukang.getAppContext(),"","");
                            LoginManager.getInstance().logOut();
                        }
                        break;
                    // The body is not parsed; a fixed message is returned whatever it holds.
                    case 502:
                        message = "Connection time out";
                        break;
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        } else {
            // Reached whenever there is no error body, whatever statusCode is.
            message = "Error body is null";
        }
        return message;
    }

}
