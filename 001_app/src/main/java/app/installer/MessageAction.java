/*
 * Shows the result of a restore. It picks restore_done or restore_failed by the success flag and
 * passes that text to showResult with the go-home label. The restore_failed_hint text is passed
 * only on failure; on success the third argument is null.
 */
package app.installer;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MessageAction implements Function0<Object> {
    public final boolean success;
    public final MainActivity activity;

    public MessageAction(MainActivity activity, boolean success) {
        this.success = success;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        boolean success = this.success;
        MainActivity activity = this.activity;
        String string = activity.getString(success ? R.string.restore_done : R.string.restore_failed);
        activity.showResult(string, R.string.result_go_home, success ? null : activity.getString(R.string.restore_failed_hint));
        return Unit.INSTANCE;
    }
}
