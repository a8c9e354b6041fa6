package indev.initukang.user.entity;

import com.google.gson.JsonObject;

/**
 * Envelope of most API answers: {"data": {...}}. Callers read the fields of data themselves.
 */
public class Response {

    private JsonObject data;

    public JsonObject getData() {
        return data;
    }
}
