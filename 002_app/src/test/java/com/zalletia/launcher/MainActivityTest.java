package com.zalletia.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.wallpaper.AppInfo;
import app.wallpaper.ScreenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest extends ScreenHelper {

    private static List<String> labels(List<AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : apps) {
            labels.add(app.label);
        }
        return labels;
    }

    private MainActivity open() throws Exception {
        install("org.zeta", "Zeta", false);
        install("org.alpha", "alpha", true);
        install("com.netflix.ninja", "Netflix", true);
        install("org.mid", "Mid", false);
        // Left out of the list: a settings app.
        install("com.android.tv.settings", "Settings", true);
        return openLauncher();
    }

    @Test
    public void homeScreenShowsInstalledAppsOnTheStripInSortOrder() throws Exception {
        MainActivity activity = open();
        // AppUtils.sortApps with no saved order: the video apps first, then by label, ignoring case.
        assertEquals(Arrays.asList("Netflix", "alpha", "Mid", "Zeta"), labels(activity.visibleApps));
        // The first app is centred (slot 3), the last wraps round to its left; the strip has focus.
        assertSame(activity.visibleApps.get(0), activity.strip.getTag());
        assertEquals("Zeta", activity.stripSlots[2].getContentDescription());
        assertEquals("Netflix", activity.stripSlots[3].getContentDescription());
        assertEquals("alpha", activity.stripSlots[4].getContentDescription());
        assertEquals("Mid", activity.stripSlots[5].getContentDescription());
        assertTrue(activity.strip.hasFocus());
    }

    @Test
    public void savedOrderAndHiddenAppsShapeTheStrip() throws Exception {
        prefs().edit()
                .putString("order", "org.zeta")
                .putStringSet("hidden", Collections.singleton("org.alpha"))
                .commit();
        MainActivity activity = open();
        // A saved order ranks first; a hidden app stays in allApps but leaves the strip.
        assertEquals(Arrays.asList("Zeta", "Mid", "Netflix"), labels(activity.visibleApps));
        assertEquals(Arrays.asList("Zeta", "alpha", "Mid", "Netflix"), labels(activity.allApps));
    }
}
