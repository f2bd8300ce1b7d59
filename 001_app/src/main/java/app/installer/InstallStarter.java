/*
 * Invoked as a Kotlin function with no argument, it sends a VIEW intent for the activity's
 * payBaseUrl; any exception from startActivity is caught, and the same address is written into
 * errorText instead.
 */
package app.installer;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The pay button: opens the payment page, or shows its address where no browser can open it. */
public final class InstallStarter implements Function0<Object> {
    public final MainActivity activity;
    public final TextView errorText;

    public InstallStarter(MainActivity activity, TextView errorText) {
        this.activity = activity;
        this.errorText = errorText;
    }

    @Override
    public final Object invoke() {
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.activity.payBaseUrl)));
        } catch (Exception e) {
            this.errorText.setText(this.activity.payBaseUrl);
            // 0 is View.VISIBLE, so the text only appears after the intent has failed.
            this.errorText.setVisibility(0);
        }
        return Unit.INSTANCE;
    }
}
