package app.installer;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;

/** The pay button: opens the payment page, or shows its address where no browser can open it. */
public final class InstallStarter implements v0.a_2 {
    public final MainActivity activity;
    public final TextView errorText;

    public InstallStarter(MainActivity activity, TextView errorText) {
        this.activity = activity;
        this.errorText = errorText;
    }

    @Override
    public final Object a() {
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.activity.payBaseUrl)));
        } catch (Exception e) {
            this.errorText.setText(this.activity.payBaseUrl);
            this.errorText.setVisibility(0);
        }
        return p0.c_2.c;
    }
}
