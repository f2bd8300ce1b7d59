package app.installer;

import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Callbacks picked by kind. 0: the connect button of the search screen, connecting to the typed
 * "host" or "host:port"; 1: the status line of a running job (setStatus, or invoke(text) from
 * Kotlin); 3: a discovery listener that notes the connect port of the paired TV; 5: restarts the
 * launcher and tells whether it runs.
 */
public final class CallbackTask implements Function0<Object>, Function1<Object, Object> {
    public final int kind;
    public final Object target;
    public final Object subject;

    public CallbackTask(TextView view, MainActivity activity, int kind) {
        this.kind = kind;
        this.target = view;
        this.subject = activity;
    }

    public CallbackTask(Ref.ObjectRef installerRef, Edition edition, int kind) {
        this.kind = kind;
        this.target = installerRef;
        this.subject = edition;
    }

    public CallbackTask(FoundService device, Ref.IntRef port, int kind) {
        this.kind = kind;
        this.target = device;
        this.subject = port;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 5) {
            LauncherSwitcher switcher = (LauncherSwitcher) ((Ref.ObjectRef) this.target).element;
            return switcher.restartAndVerify((Edition) this.subject);
        }
        MainActivity activity = (MainActivity) this.subject;
        String typed = ((TextView) this.target).getText().toString().trim();
        // Without a port the usual adb port is tried.
        int colon = typed.lastIndexOf(':');
        String host = colon < 0 ? typed : typed.substring(0, colon);
        Integer port = colon < 0 ? Integer.valueOf(5555) : StringsKt.toIntOrNull(typed.substring(colon + 1));
        if (!host.isEmpty() && port != null) {
            activity.startConnection(new FoundService(host, port, host, false, 0));
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object value) {
        if (this.kind == 3) {
            FoundService found = (FoundService) value;
            // Only a connect service of the same TV carries the port that pairing lacks.
            if (found.host.equals(((FoundService) this.target).host) && found.port > 0) {
                ((Ref.IntRef) this.subject).element = found.port;
            }
        } else {
            setStatus((String) value);
        }
        return Unit.INSTANCE;
    }

    /** Shows a job's status line; jobs call this from the executor, so it is posted to the UI thread. */
    public final void setStatus(String text) {
        TextView view = (TextView) this.target;
        ((MainActivity) this.subject).runOnUiThread(() -> view.setText(text));
    }
}
