/*
 * Builds a profile update request, sends it asynchronously, and routes the result to the attached
 * view or to the caller's callbacks. Call attachView before updateProfile, because its context is
 * used to write the photo to a temp file and to save the returned profile. detach clears both
 * fields, so a response that arrives later skips the save and the view update. Name, email and
 * phone are sent as text parts and the photo as an optional image part; statusadmin and alamat are
 * not sent and only pass through to the view callback.
 */
package indev.initukang.user.activity.ubahprofil;

import android.content.Context;
import android.graphics.Bitmap;

import indev.initukang.user.R;
import indev.initukang.user.entity.Profile;
import indev.initukang.user.entity.Response;
import indev.initukang.user.utils.ApiUtils;
import indev.initukang.user.utils.Converter;
import indev.initukang.user.utils.Engine;
import indev.initukang.user.utils.Function;
import indev.initukang.user.utils.MediaFunction;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

class UbahProfilPresenter {
    private Context context;
    private UbahProfilView ubahProfilView;

    void attachView(UbahProfilView ubahProfilInterface, Context context) {
        this.context = context;
        this.ubahProfilView = ubahProfilInterface;
    }

    void detach() {
        this.context = null;
        this.ubahProfilView = null;
    }

    void updateProfile(Bitmap photo, String nama, String email, String notelp, String statusadmin, String alamat, Function.ErrorHttpCallback errorBackToLogin, Function.FailedHttpCallback failCallback) {
        // Stays null when there is no photo or no temp file could be made, and is then passed to
        // the service as it is.
        MultipartBody.Part serverRequestBody = null;
        File file = null;

        HashMap<String, RequestBody> hashMap = new HashMap<>();
        // Sent as an ordinary text field next to the profile fields, with PUT as its value.
        hashMap.put("_method", Function.createPartFromString("PUT"));
        hashMap.put("name", Function.createPartFromString(nama));
        hashMap.put("email", Function.createPartFromString(email));
        hashMap.put("phone", Function.createPartFromString(notelp));

        if (photo != null) {
            file = MediaFunction.createTempFileFromBitmap(context, photo);
        }

        // Checked apart from the photo check, so a null result from the temp-file helper just
        // leaves the image part out.
        if (file != null) {
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
            serverRequestBody = MultipartBody.Part.createFormData("image", file.getName(), reqFile);
        }

        // Service
        retrofit2.Call<indev.initukang.user.entity.Response> call = ApiUtils.postService().updateProfile(serverRequestBody, hashMap);
        call.enqueue(new Callback<indev.initukang.user.entity.Response>() {
            @Override
            public void onResponse(Call<indev.initukang.user.entity.Response> call, retrofit2.Response<indev.initukang.user.entity.Response> response) {
                if (response.isSuccessful()) {
                    // A Respond where body won't always be null
                    indev.initukang.user.entity.Response body = response.body();

                    if (body != null) {
                        // The profile is saved only while a view is attached; a response that
                        // arrives after detach is dropped without saving.
                        if (ubahProfilView != null) {
                            Profile profile = Converter.getProfile(body.getData());
                            Function.saveUserProfile(context, profile);
                            ubahProfilView.onUpdateProfile(email, statusadmin, alamat);
                        }
                    } else {
                        if (context != null) {
                            failCallback.execute(context.getString(R.string.respon_body_null));
                        }
                    }
                } else {
                    // A Respond where body always return error
                    final int responseCode = response.code();
                    // Any unsuccessful code goes to errorBackToLogin as text, for example 401
                    // becomes "401", whether or not a view is attached.
                    String message = Engine.getErrorFromJSON(response, responseCode);
                    errorBackToLogin.execute(String.valueOf(responseCode), message);
                }
            }

            @Override
            public void onFailure(Call<indev.initukang.user.entity.Response> call, Throwable t) {
                // Network or conversion failures reach failCallback even after detach, and the
                // message may be null.
                failCallback.execute(t.getMessage());
            }
        });
    }
}
