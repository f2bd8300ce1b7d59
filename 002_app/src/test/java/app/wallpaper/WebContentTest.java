package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.zalletia.launcher.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import standin.web.StandInWeb;

/**
 * The launcher's web jobs from its start (hero, wallpaper picker, rotation), through its own
 * classes, against the stand-in web server that this test starts and the aktv.web setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WebContentTest extends ScreenHelper {
    private static StandInWeb web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = StandInWeb.start(0);
        System.setProperty("aktv.web", "http://127.0.0.1:" + web.port);
    }

    @AfterClass
    public static void stopWeb() {
        System.clearProperty("aktv.web");
        web.stop();
    }

    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /**
     * Focuses the view and sends it a key through its window. Robolectric runs in touch mode, which
     * a TV remote leaves; the view is made focusable in it so that it can take the focus.
     */
    static void key(View view, int action, int code) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.getRootView().dispatchKeyEvent(new KeyEvent(action, code));
    }

    private MainActivity open() throws Exception {
        install("org.videolan.vlc", "VLC", false);
        return openLauncher();
    }

    private WallpaperPicker openPicker(MainActivity activity) throws Exception {
        find(activity.root, "Wallpaper").performClick();
        WallpaperPicker picker = activity.getPermissionDialog();
        assertTrue(picker.dialog.isShowing());
        assertTrue(await(() -> picker.items.size() == 12 && thumbnails(picker) == 12, 30));
        return picker;
    }

    static int thumbnails(WallpaperPicker picker) {
        int shown = 0;
        for (int i = 0; i < picker.items.size(); i++) shown += picker.thumbAt(i).getDrawable() != null ? 1 : 0;
        return shown;
    }

    static Bitmap windowBitmap(MainActivity activity) {
        Drawable background = activity.getWindow().getDecorView().getBackground();
        return background instanceof BitmapDrawable ? ((BitmapDrawable) background).getBitmap() : null;
    }

    static boolean shows(MainActivity activity, ContentItem item) {
        Drawable image = activity.heroImage.getDrawable();
        return item.bitmap != null && image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() == item.bitmap;
    }

    @Test
    public void heroShowsCardsFromTheWebAndFollowsTheRemote() throws Exception {
        install("com.google.android.youtube.tv", "YouTube", true);
        ComponentName youtube = new ComponentName("com.google.android.youtube.tv", "com.google.android.youtube.tv.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(youtube, new IntentFilter(Intent.ACTION_SEARCH));
        MainActivity activity = open();
        // The three stores, each kept in its file: the weather card, the matches and, last, the
        // top-10 titles (kind "") of all four lists (the first list alone comes first).
        assertTrue(await(() -> {
            int kinds = 0, topTen = 0;
            for (ContentItem item : activity.heroItems) {
                kinds |= item.kind.isEmpty() ? 1 : item.kind.equals("weather") ? 2 : 4;
                topTen += item.kind.isEmpty() ? 1 : 0;
            }
            return kinds == 7 && topTen > 10;
        }, 60));
        for (String store : new String[]{"trending-v8-global", "sky4", "big-matches5"}) {
            assertTrue(store, file("hero-" + store + ".json").length() > 0);
        }
        assertTrue(new File(activity.getCacheDir(), "hero-trending-v8-global").list().length > 0);
        ContentItem first = activity.heroItems.get(0);
        assertEquals("", first.kind);
        assertTrue(first.subtitle, first.subtitle.endsWith("#1 this week"));
        assertTrue(await(() -> shows(activity, first), 30));

        // Right and left on the hero move one card each way (at most four a second); each card,
        // here the weather card and a match card, is drawn as it comes, its title in the caption.
        for (int step = 1; step <= 2; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // From the second step on, the card was drawn ahead on its own thread: that drawing
            // ends first, so the step binds the bitmap it left.
            ContentItem ahead = activity.heroItems.get(step);
            assertTrue(step == 1 || await(() -> ahead.bitmap != null, 30));
            key(activity.hero, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(step, activity.heroIndex);
            ContentItem card = activity.heroItems.get(step);
            assertEquals(step == 1 ? "weather" : "match", card.kind);
            assertTrue(await(() -> shows(activity, card), 30));
            // The caption under the focused hero follows the card.
            assertTrue(card.title, find(activity.root, card.title) != null);
        }
        for (int step = 1; step >= 0; step--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            key(activity.hero, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(step, activity.heroIndex);
        }

        // OK (on release) starts what the card's link says: a top-10 title searches its trailer.
        key(activity.hero, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, started.getAction());
        assertEquals(first.title + " official trailer", started.getStringExtra("query"));

        // Left alone for 8 s without focus (3 s after the last key), the hero moves on by itself.
        activity.strip.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(await(() -> activity.heroIndex == 1, 30));
    }

    @Test
    public void storesAreReloadedOnlyWhenOlderThanTheirTimeToLive() throws Exception {
        String trending = "{\"items\":[{\"id\":\"kept\",\"t\":\"Kept title\",\"m\":\"\",\"i\":\"\"}]}";
        String weather = "{\"items\":[{\"id\":\"weather\",\"t\":\"Stale weather\",\"m\":\"{}\",\"i\":\"\",\"y\":\"weather\"}]}";
        UtilsKt.writeText(file("hero-trending-v8-global.json"), trending);
        UtilsKt.writeText(file("hero-sky4.json"), weather);
        // The trending store lives 24 h, the weather store 30 min.
        file("hero-trending-v8-global.json").setLastModified(System.currentTimeMillis() - 23 * 3600_000L);
        file("hero-sky4.json").setLastModified(System.currentTimeMillis() - 31 * 60_000L);
        long kept = file("hero-trending-v8-global.json").lastModified();
        MainActivity activity = open();
        assertTrue(await(() -> {
            boolean fresh = false;
            for (ContentItem item : activity.heroItems) fresh |= item.kind.equals("weather") && !item.title.equals("Stale weather");
            return fresh;
        }, 30));
        // Rows are checked in the order weather, matches, top 10: once the matches are in, the
        // fresh top-10 store is left as it is.
        assertTrue(await(() -> activity.heroItems.size() > 2, 30));
        Thread.sleep(3000L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(kept, file("hero-trending-v8-global.json").lastModified());
        int topTen = 0;
        for (ContentItem item : activity.heroItems) topTen += item.kind.isEmpty() ? 1 : 0;
        assertEquals(1, topTen);
        assertEquals("kept", activity.heroItems.get(0).id);
    }

    @Test
    public void pickerPagesThroughCommonsPicturesAndSetsTheChosenOne() throws Exception {
        MainActivity activity = open();
        WallpaperPicker picker = openPicker(activity);
        assertEquals(WallpaperPicker.categoryCount + 4, picker.rows.size());
        assertTrue(picker.noteView.getText().toString().startsWith("Page 1"));
        TaskPair firstOfPage1 = picker.items.get(0);

        // Right from the last column brings the next page.
        key(picker.slots[3], KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(await(() -> picker.pendingIndex == 1 && thumbnails(picker) == picker.items.size(), 30));
        assertNotSame(firstOfPage1, picker.items.get(0));

        // A category tab is kept and turns rotation on (whose first picture is fetched at once).
        picker.rows.get(2).performClick();
        assertEquals(2, prefs().getInt("wallCat", -1));
        assertTrue(prefs().getBoolean("wallRotate", false));
        assertTrue(await(() -> !activity.loading && picker.pendingIndex == 0 && picker.items.size() == 12
                && thumbnails(picker) == 12, 30));

        // Choosing a picture writes it as wall.jpg, keeps it (rotation off) and shows it.
        picker.slots[5].performClick();
        assertTrue(await(() -> picker.dialog == null && windowBitmap(activity) != null
                && windowBitmap(activity) == activity.wallpaperBitmap, 30));
        assertTrue(file("wall.jpg").length() > 0);
        assertFalse(prefs().getBoolean("wallRotate", true));
        assertTrue(activity.hasWallpaper);
    }

    @Test
    public void nextKeepAndOriginalInThePicker() throws Exception {
        MainActivity activity = open();
        WallpaperPicker picker = openPicker(activity);
        int next = WallpaperPicker.categoryCount + 1;
        // 'Keep this one' with no picture yet only says so.
        picker.rows.get(next + 1).performClick();
        assertEquals("Pick a wallpaper first.", picker.noteView.getText().toString());

        // 'Next wallpaper' turns rotation on, closes the picker and fetches a picture now.
        picker.rows.get(next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picker.dialog);
        assertTrue(prefs().getBoolean("wallRotate", false));
        assertTrue(await(() -> activity.hasWallpaper && windowBitmap(activity) != null, 30));
        assertTrue(prefs().getLong("wallAt", 0) > 0);

        WallpaperPicker again = openPicker(activity);
        again.rows.get(next + 1).performClick();
        assertFalse(prefs().getBoolean("wallRotate", true));
        assertTrue(again.noteView.getText().toString().startsWith("Kept"));

        // 'Original' drops the picture and goes back to the glow.
        again.rows.get(next + 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.dialog);
        assertFalse(file("wall.jpg").exists());
        assertFalse(activity.hasWallpaper);
        assertFalse(prefs().getBoolean("wallRotate", true));
    }

    @Test
    public void rotationFollowsTheClockAndTakesFromThePool() throws Exception {
        prefs().edit().putBoolean("wallRotate", true).putInt("wallCat", 1).commit();
        MainActivity activity = open();
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // No picture was fetched yet: the time broadcast fetches one straight into wall.jpg.
        activity.sendBroadcast(tick);
        assertTrue(await(() -> activity.hasWallpaper && windowBitmap(activity) != null, 30));
        long shownAt = prefs().getLong("wallAt", 0);
        assertTrue(shownAt > 0);

        // Four seconds later the pool of the category starts filling, one picture at a time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(await(() -> WallpaperUtils.existingWallpaperFiles(activity, 1).size() >= 1 && !activity.pendingLoad, 30));
        int pooled = WallpaperUtils.existingWallpaperFiles(activity, 1).size();

        // Within 20 minutes a tick changes nothing; after them it promotes a pooled picture.
        activity.sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loading);
        Bitmap before = activity.wallpaperBitmap;
        prefs().edit().putLong("wallAt", System.currentTimeMillis() - 21 * 60_000L).commit();
        activity.sendBroadcast(tick);
        assertTrue(await(() -> activity.wallpaperBitmap != before, 30));
        assertEquals(pooled - 1, WallpaperUtils.existingWallpaperFiles(activity, 1).size());
        // The new picture cross-fades in, then is the window background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertSame(activity.wallpaperBitmap, windowBitmap(activity));
    }

    /** One picture in the device's media store, served through a content URI. */
    public static final class DevicePictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{7L, null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void deviceTabAsksForThePermissionFirst() throws Exception {
        MainActivity activity = open();
        WallpaperPicker picker = openPicker(activity);
        Bitmap picture = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShadowContentResolver.registerProviderInternal("media", new DevicePictures());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"),
                () -> new ByteArrayInputStream(jpeg.toByteArray()));

        picker.rows.get(WallpaperPicker.categoryCount).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(71, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        assertNotEquals(WallpaperPicker.categoryCount, picker.selectedIndex);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(71, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WallpaperPicker.categoryCount, picker.selectedIndex);
        assertTrue(await(() -> picker.items.size() == 1 && thumbnails(picker) == 1, 20));
    }
}
