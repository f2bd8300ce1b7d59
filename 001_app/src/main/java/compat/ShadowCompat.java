package compat;

import android.view.View;

/** Tints the shadow of a raised primary button with the accent (API 28 and later). */
public final class ShadowCompat {
    // The accent of the primary buttons, so their glow matches their fill.
    public static final int ACCENT = 0xFF9A1450;

    private ShadowCompat() {
    }

    public static void applyAmbientShadowColor(View view) {
        view.setOutlineAmbientShadowColor(ACCENT);
    }

    public static void applySpotShadowColor(View view) {
        view.setOutlineSpotShadowColor(ACCENT);
    }
}
