/*
 * Maps a Gson JsonObject onto Profile or OtpModel by writing it back to JSON text and parsing that
 * with a new Gson; a null argument throws.
 */
package indev.initukang.user.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import indev.initukang.user.activity.signup.OtpModel;
import indev.initukang.user.entity.Profile;

public class Converter {
    public static Profile getProfile(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), Profile.class);
    }

    public static OtpModel getOTP(JsonObject jsonObject) {
        return new Gson().fromJson(jsonObject.toString(), OtpModel.class);
    }
}
