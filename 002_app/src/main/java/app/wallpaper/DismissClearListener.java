/*
 * Clears the activity's menuDialog field when a dialog is dismissed, but only if the field still
 * points at this listener's dialog.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.DialogInterface;

import com.zalletia.launcher.MainActivity;

public final class DismissClearListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final Dialog dialog;

    public DismissClearListener(MainActivity mainActivity, Dialog dialog) {
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // The identity check means that closing an old menu does not erase a newer menu that was
        // already stored in menuDialog.
        if (mainActivity.menuDialog == this.dialog) {
            mainActivity.menuDialog = null;
        }
    }
}
