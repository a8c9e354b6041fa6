// Stand-in for the Places autocomplete display mode
// (com.google.android.libraries.places.widget.model.AutocompleteActivityMode), which no Maven
// repository here serves. The app only uses OVERLAY; the stand-in's search screen looks the same
// in every mode.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY
}
