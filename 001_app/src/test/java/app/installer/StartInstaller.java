package app.installer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalletia.installer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The installer's start: Robolectric is its host, so main runs MainActivity inside Robolectric's
 * runner, prints the texts on its first screen and saves a PNG of it (-Dstart.png). A TV is
 * started with -Dstart.qualifiers=television. With -Dstart.tv=host:port (and -Dstart.pairPort,
 * -Dstart.code) it links with that TV as a user would before the screen is saved: on a phone it
 * types the address on the search screen, on a TV it finds its own adb on 127.0.0.1; then it fills
 * the pairing form; with -Dstart.install it then installs the launcher on that TV.
 */
public final class StartInstaller {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Run extends ScreenHelper {
        @Test
        public void start() throws Exception {
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w411dp-h891dp-xhdpi"));
            open(new Intent());
            if (System.getProperty("start.tv") != null) {
                link(System.getProperty("start.tv"));
            }
            View root = activity.getWindow().getDecorView();
            for (String text : texts()) {
                if (!text.isEmpty()) {
                    System.out.println(text);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String png = System.getProperty("start.png", "target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png);
        }

        private void link(String address) throws InterruptedException {
            if (activity.isLargeScreen()) {
                click(s(R.string.tv_install_title));
            } else {
                click(s(R.string.btn_install));
                field(R.string.code_hint).setText(address);
                click(s(R.string.S_connect));
            }
            if (await(s(R.string.pair_title))) {
                field(R.string.ip_hint).setText(System.getProperty("start.code", ""));
                if (System.getProperty("start.pairPort") != null) {
                    field(R.string.port_hint).setText(System.getProperty("start.pairPort"));
                }
                click(s(R.string.btn_pair_start));
                await(s(R.string.device_title));
            }
            // -Dstart.install goes on from the connected TV's screen to the install, up to its end.
            if (System.getProperty("start.install") != null) {
                click(s(R.string.btn_install_now));
                await(s(R.string.done_title));
            }
        }

        // Runs the main looper while the jobs work on their threads, until the text or an error
        // screen shows (at most 30 s); true when the text shows.
        private boolean await(String text) throws InterruptedException {
            return until(() -> texts().contains(text) || texts().contains("\u26a0")) && texts().contains(text);
        }
    }
}
