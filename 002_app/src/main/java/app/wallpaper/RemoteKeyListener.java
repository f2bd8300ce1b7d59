/*
 * Turns select and menu keys on one view into a click action and a long-press action, tracking the
 * press in MainActivity's shared hiddenFlag and enabledFlag.
 */
package app.wallpaper;

import android.view.KeyEvent;
import android.view.View;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.functions.Function0;

import java.lang.ref.WeakReference;

public final class RemoteKeyListener implements View.OnKeyListener {
    public final Function0 longPressAction;
    public final MainActivity activity;
    public final Function0 clickAction;

    public RemoteKeyListener(Function0 longPressAction, MainActivity activity, Function0 clickAction) {
        this.longPressAction = longPressAction;
        this.activity = activity;
        this.clickAction = clickAction;
    }

    // A held select key fires the long-press action once; a short press fires the click action on release.
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        WeakReference weakReference = MainActivity.currentActivity;
        boolean z = false;
        if (event.getAction() == 0) {
            z = true;
        }
        Function0 backgroundTask = this.longPressAction;
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            // Menu fires the long-press action on its first key-down only; auto-repeats are
            // consumed without acting.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (z && event.getRepeatCount() == 0) {
                    backgroundTask.invoke();
                }
                return true;
            }
            // Center, Enter, gamepad A and numpad Enter all count as select; any other key is left
            // unconsumed.
            if (keyCode != KeyEvent.KEYCODE_BUTTON_A && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
        }
        MainActivity mainActivity = this.activity;
        if (z) {
            // Example: down (repeat 0) arms the press, down (repeat 1) fires the long press and
            // sets enabledFlag, later repeats do nothing, and the key-up fires no click. A quick
            // down then up fires only the click.
            if (event.getRepeatCount() == 0) {
                mainActivity.hiddenFlag = true;
                mainActivity.enabledFlag = false;
            } else if (mainActivity.hiddenFlag && !mainActivity.enabledFlag) {
                mainActivity.enabledFlag = true;
                backgroundTask.invoke();
            }
        } else {
            if (mainActivity.hiddenFlag && !mainActivity.enabledFlag) {
                this.clickAction.invoke();
            }
            // Both flags are cleared on release so the next press starts fresh.
            mainActivity.hiddenFlag = false;
            mainActivity.enabledFlag = false;
        }
        return true;
    }
}
