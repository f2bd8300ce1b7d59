package app.installer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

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
    public static final class Run {
        @Test
        public void start() throws Exception {
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w411dp-h891dp-xhdpi"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            if (System.getProperty("start.tv") != null) {
                link(activity, System.getProperty("start.tv"));
            }
            View root = activity.getWindow().getDecorView();
            for (TextView view : views(activity)) {
                if (view.getText().length() > 0) {
                    System.out.println(view.getText());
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

        private static void link(MainActivity activity, String address) throws InterruptedException {
            if (activity.isLargeScreen()) {
                click(activity, activity.getString(R.string.tv_install_title));
            } else {
                click(activity, activity.getString(R.string.btn_install));
                field(activity, R.string.code_hint).setText(address);
                click(activity, activity.getString(R.string.S_connect));
            }
            if (await(activity, activity.getString(R.string.pair_title))) {
                field(activity, R.string.ip_hint).setText(System.getProperty("start.code", ""));
                if (System.getProperty("start.pairPort") != null) {
                    field(activity, R.string.port_hint).setText(System.getProperty("start.pairPort"));
                }
                click(activity, activity.getString(R.string.btn_pair_start));
                await(activity, activity.getString(R.string.device_title));
            }
            // -Dstart.install goes on from the connected TV's screen to the install, up to its end.
            if (System.getProperty("start.install") != null) {
                click(activity, activity.getString(R.string.btn_install_now));
                await(activity, activity.getString(R.string.done_title));
            }
        }

        // Runs the main looper while the jobs work on their threads, until the text or an error
        // screen shows (at most 30 s); true when the text shows.
        private static boolean await(MainActivity activity, String text) throws InterruptedException {
            for (int i = 0; i < 600; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (TextView view : views(activity)) {
                    String shown = view.getText().toString();
                    if (shown.equals(text) || shown.equals("\u26a0")) {
                        return shown.equals(text);
                    }
                }
                Thread.sleep(50);
            }
            return false;
        }

        private static void click(MainActivity activity, String text) {
            for (TextView view : views(activity)) {
                if (view.getText().toString().equals(text)) {
                    View clickable = view;
                    while (!clickable.hasOnClickListeners()) {
                        clickable = (View) clickable.getParent();
                    }
                    clickable.performClick();
                    return;
                }
            }
        }

        private static TextView field(MainActivity activity, int hint) {
            for (TextView view : views(activity)) {
                if (activity.getString(hint).equals(String.valueOf(view.getHint()))) {
                    return view;
                }
            }
            throw new IllegalStateException("no field " + activity.getString(hint));
        }

        private static List<TextView> views(MainActivity activity) {
            List<TextView> out = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), out);
            return out;
        }

        private static void collect(View view, List<TextView> out) {
            if (view instanceof TextView) {
                out.add((TextView) view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
