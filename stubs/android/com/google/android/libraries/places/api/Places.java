// Stand-in for the Places SDK entry point (com.google.android.libraries.places.api.Places), which no
// Maven repository here serves. Written from activity/alamat/SematkanLokasiActivity.java: it only
// initializes the SDK with an API key before building an Autocomplete intent. The stand-in keeps
// the key; no network service is contacted (the search runs over the stand-in's own place list,
// see com.google.android.libraries.places.widget.PlaceSearchActivity).
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Places needs a non-empty API key");
        }
        apiKey = key;
    }

    /** True once initialize() has been called (Autocomplete refuses to build before that). */
    public static boolean isInitialized() {
        return apiKey != null;
    }
}
