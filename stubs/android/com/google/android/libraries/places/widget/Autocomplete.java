// Stand-in for the Places autocomplete widget (com.google.android.libraries.places.widget
// .Autocomplete), which no Maven repository here serves. Written from
// activity/alamat/SematkanLokasiActivity.java:
//     new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountry("id").build(ctx)
//     Autocomplete.getPlaceFromIntent(data)
// build() makes an Intent for the stand-in's own search screen, PlaceSearchActivity (declare
// com.google.android.libraries.places.widget.PlaceSearchActivity in the manifest). That screen
// answers RESULT_OK with the chosen place, or RESULT_CANCELED with no data when left with Back.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {

    static final String EXTRA_FIELDS = "com.google.android.libraries.places.standin.FIELDS";
    static final String EXTRA_COUNTRY = "com.google.android.libraries.places.standin.COUNTRY";
    static final String EXTRA_MODE = "com.google.android.libraries.places.standin.MODE";
    static final String EXTRA_PLACE = "com.google.android.libraries.places.standin.PLACE";

    private Autocomplete() {
    }

    /** The place a RESULT_OK answer of the search screen carries. */
    public static Place getPlaceFromIntent(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent == null");
        }
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        Place place = intent.getParcelableExtra(EXTRA_PLACE);
        if (place == null) {
            throw new IllegalArgumentException("The intent holds no place (was the search cancelled?)");
        }
        return place;
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            if (mode == null || fields == null) {
                throw new NullPointerException("mode and fields are required");
            }
            this.mode = mode;
            this.fields = fields;
        }

        /** Restricts the results to one country, given as its ISO 3166 two-letter code. */
        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first");
            }
            String[] names = new String[fields.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = fields.get(i).name();
            }
            Intent intent = new Intent(context, PlaceSearchActivity.class);
            intent.putExtra(EXTRA_FIELDS, names);
            intent.putExtra(EXTRA_MODE, mode.name());
            if (country != null) {
                intent.putExtra(EXTRA_COUNTRY, country);
            }
            return intent;
        }
    }
}
