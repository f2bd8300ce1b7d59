/*
 * Runs once the switch-off job has finished and picks one of two result screens from the failed
 * list: with no failures it shows the count of all apps handled, otherwise it shows the failure
 * count and passes the failed entries, joined into one line, as the detail text.
 */
package app.installer;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** After the catalogue's apps were switched off: the result screen, naming any that failed. */
public final class ListUpdater implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;
    public final ArrayList apps;
    public final ArrayList failed;

    public ListUpdater(MainActivity activity, ArrayList apps, ArrayList failed, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.apps = apps;
        this.failed = failed;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        if (this.failed.isEmpty()) {
            // Here failed is empty, so apps.size() is also the number of apps that were switched
            // off; no detail text is passed.
            activity.showResult(activity.getString(R.string.apps_done, this.apps.size()), R.string.result_go_home, null);
        } else {
            // A limit of -1 joins every failed entry with ", " and never adds the "..." marker;
            // ActionMapper(1) turns each entry into its text.
            String names = CollectionsKt.joinToString(this.failed, ", ", "", "", -1, "...", (Function1) new ActionMapper(1));
            activity.showResult(activity.getString(R.string.apps_failed, this.failed.size()), R.string.result_go_home, names);
        }
        return Unit.INSTANCE;
    }
}
