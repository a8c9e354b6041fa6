package indev.initukang.user.entity;

import com.google.gson.JsonArray;

/**
 * Envelope of the API answers whose data is a list: {"data": [...]}.
 */
public class ResponseArray {

    private JsonArray data;

    public JsonArray getData() {
        return data;
    }
}
