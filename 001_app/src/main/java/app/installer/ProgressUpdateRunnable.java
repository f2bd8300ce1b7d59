/*
 * Ends the loading state of the discovery screen on the UI side. It acts only if the container it
 * was created for is still the activity's content layout. It then hides the spinner and the
 * pulsing logo, shows the status view, and sets the subtitle from the size of the device map.
 */
package app.installer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.util.AbstractMap;

/**
 * If the given container is still the current device list, hides the spinner and the
 * {@link PulseLogoView}, shows the status view and updates the list subtitle with the device count.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final LinearLayout container;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final PulseLogoView state;


    public ProgressUpdateRunnable(MainActivity activity, LinearLayout newContainer, ProgressBar progressBar, TextView statusView, PulseLogoView state) {
        this.activity = activity;
        this.container = newContainer;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.state = state;
    }


    @Override
    public final void run() {
        MainActivity b = activity;
        // An identity check, so a run that arrives after the screen was replaced leaves the new
        // screen alone.
        if (b.contentLayout == container) {
            progressBar.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            state.setVisibility(View.GONE);
            TextView textView = b.statusText;
            if (textView != null) {
                AbstractMap abstractMap = b.entries;
                // An empty map shows the no-devices text. Otherwise the size picks the plural form
                // and also fills its placeholder, e.g. 2 selects the form for two and inserts 2.
                textView.setText(abstractMap.isEmpty() ? b.getString(R.string.list_none) : b.getResources().getQuantityString(R.plurals.tvs_found, abstractMap.size(), abstractMap.size()));
            }
        }
    }

}
