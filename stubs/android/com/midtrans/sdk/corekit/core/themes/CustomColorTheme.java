// Stand-in for the Midtrans colour theme (com.midtrans.sdk.corekit.core.themes.CustomColorTheme),
// which no Maven repository here serves. Written from activity/order/job/JobDetailActivity.kt:
// three "#rrggbb"/"#aarrggbb" colours (primary, primary dark, secondary), checked when made.
package com.midtrans.sdk.corekit.core.themes;

import android.graphics.Color;

public final class CustomColorTheme {

    private final int primary;
    private final int primaryDark;
    private final int secondary;

    public CustomColorTheme(String primaryColor, String primaryDarkColor, String secondaryColor) {
        this.primary = Color.parseColor(primaryColor);
        this.primaryDark = Color.parseColor(primaryDarkColor);
        this.secondary = Color.parseColor(secondaryColor);
    }

    @Override
    public String toString() {
        return String.format("CustomColorTheme{primary=#%08X, primaryDark=#%08X, secondary=#%08X}",
                primary, primaryDark, secondary);
    }
}
