/*
 * Opens one screen of the activity for a captured endpoint, chosen by mode when the task is
 * invoked. Mode 0 shows the welcome screen when no endpoint is set and otherwise starts a
 * connection. Mode 1 always starts a connection, and any other mode shows manual entry for the
 * endpoint. Device rows use mode 1, and a pairing-required failure uses mode 2.
 */
package app.installer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A no-arg task that shows a screen for a captured device (or null).
 * {@link #mode} 0 = home screen when the device is null, else {@code connectTo};
 * 1 = {@code connectTo}; other modes = {@code showPairing}.
 */
public final class ScreenTask implements Function0<Object> {
    public final int mode;
    public final MainActivity activity;
    public final FoundService device;

    public ScreenTask(MainActivity activity, FoundService device, int arg) {
        this.mode = arg;
        this.activity = activity;
        this.device = device;
    }

    /**
     * Shorthand for mode 0, the choice between welcome screen and connection.
     */
    public ScreenTask(FoundService device, MainActivity activity) {
        this(activity, device, 0);
    }

    @Override
    public final Object invoke() {
        FoundService device = this.device;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                if (device == null) {
                    // Going back to the welcome screen clears the connected flag first.
                    activity.tvConnected = false;
                    // No device yet: headline, subtitle and three buttons
                    String h1 = activity.getString(R.string.welcome_title);
                    TextView welcome = activity.createHeading(h1);
                    String h2 = activity.getString(R.string.welcome_sub);
                    TextView subtitle = activity.createText(h2, 16.0F, -1, activity.regularFont);
                    LinearLayout text = activity.buildCard(subtitle);
                    View pad = activity.createSpacer(6);

                    String s1 = activity.getString(R.string.welcome_find);
                    // Only this first button is passed true. Each of the three buttons runs an
                    // InstallStep with its own code when clicked.
                    TextView connect = activity.createButton(s1, true, new InstallStep(activity, 20));

                    String s2 = activity.getString(R.string.welcome_pair);
                    TextView pair = activity.createButton(s2, false, new InstallStep(activity, 21));

                    String s3 = activity.getString(R.string.back);
                    TextView whatInstall = activity.createButton(s3, false, new InstallStep(activity, 22));

                    // The views appear in the order passed: heading, card, spacer, then the three
                    // buttons.
                    activity.showScreen(/* tight= */ false, welcome, text, pad, connect, pair, whatInstall);
                } else {
                    activity.startConnection(device);
                }
                return Unit.INSTANCE;
            case 1: {
                activity.startConnection(device);
                return Unit.INSTANCE;
            }
            default: {
                activity.showManualEntry(device);
                return Unit.INSTANCE;
            }
        }
    }

}
