/*
 * Drives the launcher's home screen through Robolectric the way a remote or a finger would, and
 * checks each job's visible result: the intent it starts, the prefs it writes, the toast it shows
 * or the dialog it opens. Every test except withNoAppsTheStripStaysEmpty calls open(), which
 * installs four apps through the inherited helpers and then starts the launcher. The key, press
 * and click helpers idle the main looper, so posted work lands before the next assertion. Results
 * are read back through started(), toast(), dialogView() and centre(). close() resets two statics
 * so the tests stay independent.
 */
package com.zalletia.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.wallpaper.AppInfo;
import app.wallpaper.ScreenHelper;
import app.wallpaper.UiTheme;
import app.wallpaper.UtilsKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Each home-screen job run from the launcher's start, with four apps installed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeJobsTest extends ScreenHelper {

    /**
     * The Robolectric application, used to pop started activities, send broadcasts and reach the
     * shadow package manager.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test. It calls the inherited close() first, then clears static state that a
     * JVM shared across tests would otherwise carry into the next one.
     */
    @Override
    @After
    public void close() {
        super.close();
        // Kept in statics across tests: the lite-mode cache and the glass refocus flag.
        UtilsKt.setLowEndDevice(null);
        MainActivity.debugEnabled = false;
    }

    /**
     * Installs the apps before the launcher starts, so its first app-list build sees them. The
     * tests rely on the strip order Netflix, Alpha, Beta, Gamma, with Netflix centred.
     */
    private void open() throws Exception {
        install("com.netflix.ninja", "Netflix", true);
        install("org.alpha", "Alpha", true);
        install("org.beta", "Beta", false);
        install("org.gamma", "Gamma", true);
        openLauncher();
    }

    /** A remote key through the window, to the focused view. */
    private void key(int code, int action, int repeat) {
        // Down time and event time are the same instant.
        long now = SystemClock.uptimeMillis();
        // The repeat count tells a held key from a tap: the long-select cases send a down with
        // repeat 0, another with repeat 1, then the up.
        activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, repeat));
        // Idling runs whatever the key posted to the main thread, so callers can assert straight
        // after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int code) {
        // A full tap is a down then an up, each followed by an idle.
        key(code, KeyEvent.ACTION_DOWN, 0);
        key(code, KeyEvent.ACTION_UP, 0);
    }

    private void click(View root, String text) {
        // find comes from the inherited helper and matches the given text. The idle lets work
        // posted by the click handler finish.
        find(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickHome(String text) {
        click(activity.root, text);
    }

    private static View dialogView() {
        // The decor view of the most recent dialog, whether menu, picker, grid or input list,
        // whichever opened last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet; otherwise the toast's view is expected to be a
        // TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private Intent started() {
        // Each call consumes one started intent; null means nothing more was started, which the
        // held-select check relies on.
        return shadowOf(application).getNextStartedActivity();
    }

    private AppInfo centre() {
        // The strip's tag holds the AppInfo now in the centre slot.
        return (AppInfo) activity.strip.getTag();
    }

    @Test
    public void stripRotatesLaunchesAndOpensTheMenuByRemoteAndTouch() throws Exception {
        open();
        assertEquals("Netflix", centre().label);
        // Only a down is sent, because the strip turns on the down.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN, 0);
        assertEquals("Alpha", centre().label);
        // The focused tile's colour becomes the glow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Alpha sits at index 1, so the counter must read 1 once the 200 ms have passed.
        assertEquals(centre().index, activity.spareCounter);
        // A tap on select launches the centred app with the leanback launcher category.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent launch = started();
        assertEquals("org.alpha", launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER));
        // Select held: the menu opens and the release launches nothing.
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN, 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN, 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP, 0);
        assertNotNull(activity.menuDialog);
        assertNull(started());
        activity.menuDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing clears the activity's reference to the menu once the looper has run.
        assertNull(activity.menuDialog);
        // A menu key down alone opens the same menu for the centred app, showing its label.
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        assertNotNull(find(activity.menuDialog.getWindow().getDecorView(), "Alpha"));
        activity.menuDialog.dismiss();
        // Touch: a side slot two to the right turns the strip two steps; the centre launches.
        activity.stripSlots[5].performClick();
        // Slot 3 is the centre, so clicking slot 5 moves from Alpha (index 1) to Gamma (index 3).
        assertEquals("Gamma", centre().label);
        // Clicking the centre slot launches the app instead of turning the strip.
        activity.stripSlots[3].performClick();
        assertEquals("org.gamma", started().getComponent().getPackageName());
    }

    @Test
    public void withNoAppsTheStripStaysEmpty() throws Exception {
        // Built directly rather than through open(), so the four test apps are never installed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // overlayShown is set by the first app-list rebuild.
        assertTrue(await(() -> activity.overlayShown, 30));
        // With no apps there is no centre app, and every slot is invisible.
        assertNull(activity.strip.getTag());
        for (View slot : activity.stripSlots) {
            assertEquals(View.INVISIBLE, slot.getVisibility());
        }
    }

    @Test
    public void moveModeAndReorderKeepTheStripOrderInPrefs() throws Exception {
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // After two steps right, Beta at index 2 is centred.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        click(dialogView(), "Move");
        // Move mode records the centred package as the move target.
        assertEquals("org.beta", activity.moveTarget);
        // In move mode the arrows move the app, not the strip; select keeps the place.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(activity.moveTarget);
        assertEquals("Position saved", toast());
        // The order pref is the package names joined by commas.
        assertEquals("com.netflix.ninja,org.alpha,org.gamma,org.beta", prefs().getString("order", null));
        assertEquals("Beta", centre().label);
        // To the front, and from the front back to its default place.
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        click(dialogView(), "Move to front");
        // Move to front puts Beta at index 0 and shifts the other three along. The visible list
        // catches up asynchronously, hence the await.
        assertEquals("org.beta,com.netflix.ninja,org.alpha,org.gamma", prefs().getString("order", null));
        assertTrue(await(() -> activity.visibleApps.get(0).label.equals("Beta"), 30));
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        click(dialogView(), "Back to its place");
        // Back to its place returns Beta to index 2, its sorted default, while the pref still
        // lists all four packages.
        assertEquals("com.netflix.ninja,org.alpha,org.beta,org.gamma", prefs().getString("order", null));
        assertTrue(await(() -> activity.visibleApps.get(2).label.equals("Beta"), 30));
    }

    @Test
    public void appMenuHidesUnhidesAndStartsInfoAndUninstall() throws Exception {
        open();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        click(dialogView(), "Hide");
        assertTrue(prefs().getStringSet("hidden", null).contains("org.alpha"));
        // The hidden app leaves the visible list, which drops from four apps to three.
        assertTrue(await(() -> activity.visibleApps.size() == 3, 30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the 400 ms idle the strip shows Beta, the app that followed Alpha, and keeps
        // focus.
        assertEquals("Beta", centre().label);
        assertTrue(activity.strip.hasFocus());
        // A hidden app stays in all apps, where its menu offers unhide (and no move).
        clickHome("All apps");
        find(dialogView(), "Alpha").performLongClick();
        click(dialogView(), "Move");
        // A hidden app's menu has no move, so the move target stays null.
        assertNull(activity.moveTarget);
        find(dialogView(), "Alpha").performLongClick();
        click(dialogView(), "Unhide");
        // The hidden set stays in prefs, now empty, rather than being removed.
        assertTrue(prefs().getStringSet("hidden", null).isEmpty());
        assertTrue(await(() -> activity.visibleApps.size() == 4, 30));
        // Beta is still centred, so App info and Uninstall both name org.beta.
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        click(dialogView(), "App info");
        Intent info = started();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals("package:org.beta", info.getDataString());
        key(KeyEvent.KEYCODE_MENU, KeyEvent.ACTION_DOWN, 0);
        click(dialogView(), "Uninstall");
        Intent uninstall = started();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.beta", uninstall.getDataString());
    }

    @Test
    public void favouritesLaunchAndTheirPickerSwapsSlots() throws Exception {
        open();
        // Slot 0 holds Netflix; slot 1's default app is not installed and offers the picker.
        ViewGroup column = activity.favColumn;
        // Each favourite tile carries its app label as content description.
        assertEquals("Netflix", column.getChildAt(0).getContentDescription());
        column.getChildAt(0).performClick();
        assertEquals("com.netflix.ninja", started().getComponent().getPackageName());
        // A long press opens the picker, and choosing Gamma writes its package to fav0.
        column.getChildAt(0).performLongClick();
        click(dialogView(), "Gamma");
        assertEquals("org.gamma", prefs().getString("fav0", null));
        assertEquals("Gamma", activity.favColumn.getChildAt(0).getContentDescription());
        // A long select on slot 1 picks Gamma again: slot 0 takes slot 1's old app.
        assertTrue(activity.favColumn.getChildAt(1).requestFocusFromTouch());
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN, 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN, 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP, 0);
        click(dialogView(), "Gamma");
        // Gamma is moved, not duplicated: slot 0 receives slot 1's earlier default package and
        // slot 1 receives Gamma.
        assertEquals("com.google.android.youtube.tv", prefs().getString("fav0", null));
        assertEquals("org.gamma", prefs().getString("fav1", null));
        assertEquals("Gamma", activity.favColumn.getChildAt(1).getContentDescription());
    }

    @Test
    public void allAppsLaunchesOnSelectAndOpensTheMenuOnLongPress() throws Exception {
        open();
        clickHome("All apps");
        Dialog grid = ShadowDialog.getLatestDialog();
        // Every visible app has a tile in the grid.
        for (AppInfo info : activity.visibleApps) {
            assertNotNull(find(dialogView(), info.label));
        }
        find(dialogView(), "Gamma").performLongClick();
        assertNotNull(find(activity.menuDialog.getWindow().getDecorView(), "Uninstall"));
        activity.menuDialog.dismiss();
        // The grid was captured before the menu opened, so this plain click goes to the grid
        // itself, and launching dismisses it.
        find(grid.getWindow().getDecorView(), "Beta").performClick();
        assertFalse(grid.isShowing());
        assertEquals("org.beta", started().getComponent().getPackageName());
    }

    private static TvInputInfo input(String id, int type, String label) throws Exception {
        // TvInputInfo has no public constructor, so the one with 18 parameters is picked by count
        // and made accessible. Only id, type and label vary; the other arguments are fixed.
        for (Constructor<?> constructor : TvInputInfo.class.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 18) {
                constructor.setAccessible(true);
                return (TvInputInfo) constructor.newInstance(new ResolveInfo(), id, type, false, label, 0,
                        null, null, null, null, false, false, 0, null, false, 0, null, null);
            }
        }
        // Reached only when no constructor has 18 parameters, which fails the test at once.
        throw new AssertionError();
    }

    @Test
    public void tvInputsShowTheToastTheSystemInputsScreenOrTheDialog() throws Exception {
        open();
        // With no inputs and no activity answering the inputs action, only a toast appears.
        clickHome("Inputs");
        assertEquals("No TV inputs available", toast());
        ComponentName inputs = new ComponentName("org.tv", "org.tv.Inputs");
        // Registering an activity for the inputs action makes the button start that screen instead
        // of showing the toast.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(inputs);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(inputs,
                new IntentFilter("com.android.tv.action.VIEW_INPUTS"));
        clickHome("Inputs");
        assertEquals("com.android.tv.action.VIEW_INPUTS", started().getAction());
        // Once the system's TV input service answers with inputs (three, all connected), the
        // dialog lists them, HDMI first, and opens the chosen one.
        List<TvInputInfo> list = Arrays.asList(input("tuner", TvInputInfo.TYPE_TUNER, "Antenna"),
                input("hdmi1", TvInputInfo.TYPE_HDMI, "Game console"), input("av", TvInputInfo.TYPE_COMPONENT, "Component"));
        // ITvInputManager is not public API, so it is loaded by name and implemented with a
        // dynamic proxy.
        Class<?> service = TvInputManager.class.getClassLoader().loadClass("android.media.tv.ITvInputManager");
        // The proxy answers getTvInputList with the three inputs and returns 0 from any int
        // method, so unboxing never meets null; every other method returns null.
        Object binder = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                method.getName().equals("getTvInputList") ? list : method.getReturnType() == int.class ? 0 : null);
        // Swapping the TV input service on the activity's base context makes the next click see a
        // TvInputManager built on the proxy, with 0 as its int argument.
        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        context.setSystemService(Context.TV_INPUT_SERVICE, ReflectionHelpers.callConstructor(TvInputManager.class,
                ReflectionHelpers.ClassParameter.from(service, binder), ReflectionHelpers.ClassParameter.from(int.class, 0)));
        clickHome("Inputs");
        // The dialog's content view holds a container whose second child is the row of input
        // tiles.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialogView().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) rows.getChildAt(1);
        // The tiles are ordered HDMI, Component, Antenna, unlike the list's own order of tuner,
        // HDMI, component; the first tile takes focus.
        assertEquals(3, row.getChildCount());
        assertNotNull(find(row.getChildAt(0), "Game console"));
        assertNotNull(find(row.getChildAt(0), "Connected"));
        assertNotNull(find(row.getChildAt(1), "Component"));
        assertNotNull(find(row.getChildAt(2), "Antenna"));
        assertTrue(row.getChildAt(0).hasFocus());
        row.getChildAt(0).performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The chosen HDMI input opens as a passthrough channel URI built from its id.
        assertEquals(TvContract.buildChannelUriForPassthroughInput("hdmi1"), open.getData());
    }

    @Test
    public void memoryBoostKillsBackgroundAppsAndReportsTheGain() throws Exception {
        open();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 700 MB are available before the boost; 1048576 bytes make one MB.
        memory.availMem = 700L * 1048576;
        shadowOf(manager).setMemoryInfo(memory);
        clickHome("Boost");
        assertEquals("Freeing memory…", toast());
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        after.availMem = 768L * 1048576;
        // Raising available memory to 768 MB before the pass ends gives a reported gain of 768 −
        // 700 = 68 MB.
        shadowOf(manager).setMemoryInfo(after);
        // The kill pass runs on its own thread; the report follows 1.5 s later.
        for (int i = 0; i < 600 && toast().startsWith("Freeing"); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The shadow records the package passed to a background-process kill, so a non-null value
        // shows the kill ran.
        assertNotNull(shadowOf(manager).getBackgroundPackage());
        assertEquals("Freed 68 MB · 768 MB free", toast());
    }

    @Test
    public void settingsButtonsStartTheirScreensAndModesFlipTheirPrefs() throws Exception {
        open();
        clickHome("Wi-Fi");
        assertEquals("android.settings.WIFI_SETTINGS", started().getAction());
        clickHome("Settings");
        assertEquals("android.settings.SETTINGS", started().getAction());
        // The clock field is read by reflection, and clicking it opens the same settings screen as
        // the button.
        TextView clock = ReflectionHelpers.getField(activity, "clock");
        clock.performClick();
        assertEquals("android.settings.SETTINGS", started().getAction());
        // Lite mode: the button and a long press on the clock each flip it and rebuild the screen.
        boolean lite = activity.liteMode;
        clickHome("Lite");
        assertEquals(!lite, prefs().getBoolean("lite", lite));
        // The rebuild leaves a new activity in the controller, so the reference is refreshed
        // before liteMode is read.
        activity = controller.get();
        assertEquals(!lite, activity.liteMode);
        clock = ReflectionHelpers.getField(activity, "clock");
        clock.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press on the clock flips lite mode back to its starting value.
        assertEquals(lite, prefs().getBoolean("lite", !lite));
        assertEquals(lite, controller.get().liteMode);
        // Glass: the palette pref flips and the rebuilt screen uses it.
        MainActivity before = controller.get();
        activity = before;
        clickHome("Glass");
        assertEquals(1, prefs().getInt("glass", 0));
        activity = controller.get();
        // A new instance proves the screen was rebuilt.
        assertTrue(activity != before);
        assertEquals(1, UiTheme.theme);
        // debugEnabled ends false after the rebuild; close() resets it as well.
        assertTrue(await(() -> !MainActivity.debugEnabled, 30));
    }

    @Test
    public void broadcastsRefreshTheClockTheNetworkLabelAndTheStrip() throws Exception {
        open();
        TextView clock = ReflectionHelpers.getField(activity, "clock");
        TextView network = ReflectionHelpers.getField(activity, "networkLabel");
        assertTrue(clock.getText().length() > 0);
        // Clearing the clock first shows that the tick refills it, not the earlier setup.
        clock.setText("");
        application.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clock.getText().length() > 0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the label must read Offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offline", network.getText().toString());
        install("org.delta", "Delta", true);
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.delta")));
        // Package broadcasts trigger an asynchronous rebuild: Delta brings the count to five, and
        // removing Beta brings it back to four with Beta gone from the strip.
        assertTrue(await(() -> activity.visibleApps.size() == 5, 30));
        shadowOf(application.getPackageManager()).deletePackage("org.beta");
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.beta")));
        assertTrue(await(() -> activity.visibleApps.size() == 4 && find(activity.strip, "Beta") == null, 30));
    }

    @Test
    public void appListIsExportedForTheInstaller() throws Exception {
        open();
        File file = new File(activity.getExternalFilesDir(null), "tvapps.json");
        // The export is written asynchronously, so the test waits for the file to appear.
        assertTrue(await(file::exists, 30));
        JSONArray apps = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(4, apps.length());
        JSONObject first = apps.getJSONObject(0);
        for (int i = 0; i < apps.length(); i++) {
            // Picks the Netflix entry wherever it sits, keeping the first object if none matches.
            first = apps.getJSONObject(i).getString("p").equals("com.netflix.ninja") ? apps.getJSONObject(i) : first;
        }
        // The p value matches the package and l the label; the remaining keys are only checked
        // against the values below.
        assertEquals("Netflix", first.getString("l"));
        assertTrue(first.getBoolean("k"));
        assertFalse(first.getBoolean("s"));
        assertTrue(first.getString("i").startsWith("iVBOR"));
    }
}
