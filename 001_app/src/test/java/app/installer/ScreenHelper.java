package app.installer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.tv.StandInTv;

/**
 * What the installer's tests and its start entry do on its screen as a user would: read what it
 * shows, type into a field found by its hint, tap a text, wait for a text while the jobs run; and
 * the stand-in TV they link with.
 */
public abstract class ScreenHelper {
    public static final String CODE = "123456";
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public StandInTv tv;

    @After
    public void close() {
        if (controller != null) {
            controller.destroy();
        }
        if (tv != null) {
            tv.stop();
        }
    }

    public void open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    // A stand-in TV where the code probes for adb: 5555, or 8888 when that is taken.
    public void startTv(File state) throws IOException {
        try {
            tv = StandInTv.start(state, 5555, 0, CODE);
        } catch (BindException taken) {
            tv = StandInTv.start(state, 8888, 0, CODE);
        }
    }

    // Pairs the installer's key once, as its pairing screen would.
    public void pair() throws Exception {
        AdbKeyStore.INSTANCE.ensureKeyPair(RuntimeEnvironment.getApplication());
        assertTrue(new TvAdbConnectionManager().pair("127.0.0.1", tv.pairPort, CODE));
    }

    public TvAdbConnectionManager connect() throws Exception {
        pair();
        TvAdbConnectionManager manager = new TvAdbConnectionManager();
        assertTrue(manager.connect("127.0.0.1", tv.port));
        return manager;
    }

    public String s(int id) {
        return activity.getString(id);
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (TextView view : views(TextView.class)) {
            out.add(view.getText().toString());
        }
        return out;
    }

    // The views of the type that show, in screen order; a hidden group hides all it holds.
    public <T extends View> List<T> views(Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    public <T extends View> T one(Class<T> type) {
        return views(type).get(0);
    }

    public TextView find(String text) {
        for (TextView view : views(TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text + ", but " + texts());
    }

    public EditText field(int hint) {
        for (EditText view : views(EditText.class)) {
            if (s(hint).equals(String.valueOf(view.getHint()))) {
                return view;
            }
        }
        throw new AssertionError("no field " + s(hint));
    }

    // The clickable view that holds the text: the text itself, or the row or icon button around it.
    public void click(String text) {
        View view = find(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    // Polls the main looper while the jobs run on their own threads, until the condition holds
    // (at most 30 s); true when it does.
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public void waitFor(String text) throws InterruptedException {
        if (!until(() -> texts().contains(text))) {
            throw new AssertionError("no screen shows " + text + ", but " + texts());
        }
    }
}
