/*
 * Runs the launcher's start as a plain program: main hands the nested Run test to JUnitCore, so
 * Robolectric builds the Android side, then prints each failure's trace and exits with the result.
 * Run installs six apps, opens the launcher through ScreenHelper and, only when aktv.web is set,
 * drives the hero, the picker and a wallpaper choice against that server. After two seconds of
 * main-looper time it prints the visible texts of the window's view tree and draws the window into
 * a PNG.
 */
package app.wallpaper;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The launcher's start under its host, Robolectric: a TV with a few apps installed opens the home
 * screen; its texts are printed and a PNG of it is saved (-Dstart.png, default target/start.png).
 * Named so that surefire does not run it as a test.
 */
public final class StartLauncher {

    public static void main(String[] args) {
        // JUnitCore honours Run's @RunWith, so the Robolectric runner sets up the application and
        // looper even though the entry point is main.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when no failure was recorded, so a calling script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * With mdpi one dp is one pixel, so the window is 1280 by 720 pixels. NATIVE graphics mode
     * makes draw write real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public static final class Run extends ScreenHelper {
        @Test
        public void start() throws Exception {
            install("com.google.android.youtube.tv", "YouTube", true);
            install("com.netflix.ninja", "Netflix", true);
            install("org.xbmc.kodi", "Kodi", true);
            install("com.spotify.tv.android", "Spotify", true);
            install("org.videolan.vlc", "VLC", false);
            install("com.android.tv.settings", "Settings", true);
            // openLauncher sets the inherited activity field that the rest of the method reads.
            openLauncher();
            if (System.getProperty("aktv.web") != null) {
                web(activity);
            }
            // Lets the reveal and focus animations end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View screen = activity.getWindow().getDecorView();
            print(screen);
            // The bitmap takes the decor view's laid-out size, so it must come after the looper
            // has run the layout passes.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            String path = System.getProperty("start.png", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + path);
        }

        /**
         * With the setting aktv.web (e.g. the stand-in web server), shows the hero's first card from
         * the web, opens the wallpaper picker on its first page and applies its first picture.
         */
        private static void web(MainActivity activity) throws InterruptedException {
            // Waits until the hero list is filled and the card at heroIndex has its bitmap, so the
            // printed title belongs to a card already drawn.
            await(() -> !activity.heroItems.isEmpty() && activity.heroItems.get(activity.heroIndex).bitmap != null, 60);
            ContentItem card = activity.heroItems.get(activity.heroIndex);
            System.out.println("hero card: " + card.title + "  |  " + card.subtitle);
            new ActionTask(activity, 5).invoke();
            WallpaperPicker picker = activity.getPermissionDialog();
            await(() -> !picker.items.isEmpty(), 60);
            System.out.println("picker: " + picker.items.size() + " pictures, " + picker.noteView.getText());
            picker.slots[0].performClick();
            // A null dialog means the picker closed; the wait also needs the new wallpaper bitmap
            // before the file size is read.
            await(() -> picker.dialog == null && activity.wallpaperBitmap != null, 60);
            // File.length gives 0 when wall.jpg does not exist.
            System.out.println("wallpaper: files/wall.jpg, " + new java.io.File(activity.getFilesDir(), "wall.jpg").length() + " bytes");
        }

        /**
         * Walks the tree depth first. An invisible view hides its whole subtree. A TextView with
         * empty text falls through to its content description, which is printed in brackets.
         */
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
