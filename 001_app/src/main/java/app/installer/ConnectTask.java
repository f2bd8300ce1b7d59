package app.installer;

import com.zalletia.installer.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/** After pairing: connects to the paired TV on the connect port that discovery found. */
public final class ConnectTask implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;
    public final FoundService device;
    public final Ref.IntRef port;

    public ConnectTask(MainActivity activity, FoundService device, Ref.IntRef port, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.device = device;
        this.port = port;
    }

    @Override
    public final Object invoke() {
        // Mask 28 keeps the label, TLS flag and pairing port; only the connect port is new.
        this.activity.startConnection(FoundService.copy(this.device, this.port.element, null, false, 0, 28));
        return Unit.INSTANCE;
    }
}
