package app.installer;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows a failure on the error screen. The kind tells which job failed (0 install, 1 reading the
 * TV's apps, 2 switching apps off, 3 connecting, 4 pairing, 5 restoring); each is described the
 * same way, from the exception's cause chain.
 */
public final class ErrorTask implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;
    public final Throwable error;

    public ErrorTask(MainActivity activity, Throwable error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final Object invoke() {
        this.activity.showError(this.activity.describeError(this.error));
        return Unit.INSTANCE;
    }
}
