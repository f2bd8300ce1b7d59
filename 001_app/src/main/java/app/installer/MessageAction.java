package app.installer;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows the apply result; only on failure is a third, extra string passed, while success passes
 * null.
 */
public final class MessageAction implements Function0<Object> {
    public final boolean success;
    public final MainActivity activity;

    public MessageAction(MainActivity activity, boolean success) {
        this.success = success;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = MainActivity.DEFAULT_INDEX;
        boolean success = this.success;
        MainActivity activity = this.activity;
        String string = activity.getString(success ? 2131361923 : 2131361919);
        activity.showResult(string, 2131361970, success ? null : activity.getString(2131361918));
        return Unit.INSTANCE;
    }
}
