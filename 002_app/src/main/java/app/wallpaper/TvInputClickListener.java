/*
 * A click listener that dismisses a dialog and then acts on the object it was built with, with the
 * mode choosing the action. In mode 0 the object is a TvInputInfo, and the listener opens that
 * input's channels through an ACTION_VIEW intent. In any other mode the object is cast to AppInfo,
 * and the activity is asked to launch its app.
 */
package app.wallpaper;

import android.app.Dialog;
import android.content.Intent;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.net.Uri;
import android.view.View;

import com.akagency.aktv.R;
import com.zalletia.launcher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class TvInputClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final MainActivity activity;
    public final Object data;

    public TvInputClickListener(Dialog dialog, MainActivity mainActivity, Object obj, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.activity = mainActivity;
        this.data = obj;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Object obj = this.data;
        Dialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                WeakReference weakReference = MainActivity.currentActivity;
                dialog.dismiss();
                Uri channelsUri;
                TvInputInfo tvInputInfo = (TvInputInfo) obj;
                // A null input fails here with a Kotlin intrinsics exception, before any
                // TvContract call is made.
                Intrinsics.checkNotNull(tvInputInfo);
                // Passthrough inputs such as HDMI get a single channel URI built from the input
                // id. All other inputs get the URI that lists every channel of that input.
                if (tvInputInfo.isPassthroughInput()) {
                    channelsUri = TvContract.buildChannelUriForPassthroughInput(tvInputInfo.getId());
                } else {
                    channelsUri = TvContract.buildChannelsUriForInput(tvInputInfo.getId());
                }
                try {
                    // The new-task flag is added to the intent. Any exception thrown while
                    // starting the activity, such as when no activity handles the URI, is caught
                    // and shown as the no_inputs toast.
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", channelsUri).addFlags(268435456));
                } catch (Exception e) {
                    WallpaperUtils.showToast(mainActivity, R.string.no_inputs, false);
                }
                return;
            default:
                WeakReference weakReference2 = MainActivity.currentActivity;
                dialog.dismiss();
                // In this mode, data must be an AppInfo.
                mainActivity.launchApp(((AppInfo) obj).app);
                return;
        }
    }
}
