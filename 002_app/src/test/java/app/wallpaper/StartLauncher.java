package app.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalletia.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The launcher's start under its host, Robolectric: a TV with a few apps installed opens the home
 * screen; its texts are printed and a PNG of it is saved (-Dstart.png, default target/start.png).
 * Named so that surefire does not run it as a test.
 */
public final class StartLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Installs a launchable app in Robolectric's package manager (TV apps under LEANBACK_LAUNCHER). */
    public static void install(String pkg, String label, boolean tv) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".MainActivity";
        activity.exported = true;
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        manager.installPackage(info);
        manager.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        manager.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /** Opens the launcher and lets the app-list loader thread's result reach the strip. */
    public static ActivityController<MainActivity> open() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 200 && controller.get().strip.getTag() == null; i++) {
            Thread.sleep(25L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public static final class Run {
        @Test
        public void start() throws Exception {
            install("com.google.android.youtube.tv", "YouTube", true);
            install("com.netflix.ninja", "Netflix", true);
            install("org.xbmc.kodi", "Kodi", true);
            install("com.spotify.tv.android", "Spotify", true);
            install("org.videolan.vlc", "VLC", false);
            install("com.android.tv.settings", "Settings", true);
            MainActivity activity = open().get();
            if (System.getProperty("aktv.web") != null) {
                web(activity);
            }
            // Lets the reveal and focus animations end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View screen = activity.getWindow().getDecorView();
            print(screen);
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String path = System.getProperty("start.png", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + path);
        }

        /**
         * With the setting aktv.web (e.g. the stand-in web server), shows the hero's first card from
         * the web, opens the wallpaper picker on its first page and applies its first picture.
         */
        private static void web(MainActivity activity) throws InterruptedException {
            waitFor(() -> !activity.heroItems.isEmpty() && activity.heroItems.get(activity.heroIndex).bitmap != null);
            ContentItem card = activity.heroItems.get(activity.heroIndex);
            System.out.println("hero card: " + card.title + "  |  " + card.subtitle);
            new ActionTask(activity, 5).call();
            WallpaperPicker picker = activity.getPermissionDialog();
            waitFor(() -> !picker.items.isEmpty());
            System.out.println("picker: " + picker.items.size() + " pictures, " + picker.noteView.getText());
            picker.slots[0].performClick();
            waitFor(() -> picker.dialog == null && activity.wallpaperBitmap != null);
            System.out.println("wallpaper: files/wall.jpg, " + new java.io.File(activity.getFilesDir(), "wall.jpg").length() + " bytes");
        }

        /** Idles the main looper until the condition holds, for at most 60 s. */
        private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
                Thread.sleep(100L);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            } else if (view.getContentDescription() != null) {
                System.out.println("[" + view.getContentDescription() + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
