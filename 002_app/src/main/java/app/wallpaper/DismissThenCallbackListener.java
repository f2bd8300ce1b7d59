/*
 * A click listener that first closes a dialog and then passes a fixed integer, given at
 * construction, to a Kotlin one-argument callback.
 */
package app.wallpaper;

import android.app.Dialog;
import android.view.View;

import com.zalletia.launcher.MainActivity;

import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;

public final class DismissThenCallbackListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Function1 callback;
    public final int position;

    public DismissThenCallbackListener(Dialog dialog, Function1 callback, int position) {
        this.dialog = dialog;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        WeakReference weakReference = MainActivity.currentActivity;
        // The dialog is dismissed before the callback runs, so the callback always sees it already
        // closed.
        this.dialog.dismiss();
        // The int is autoboxed here because Function1.invoke takes an Object.
        Integer value = this.position;
        this.callback.invoke(value);
    }
}
