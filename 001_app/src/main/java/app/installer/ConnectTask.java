package app.installer;

import com.zalletia.installer.MainActivity;

/** After pairing: connects to the paired TV on the connect port that discovery found. */
public final class ConnectTask implements v0.a_2 {
    public final int kind;
    public final MainActivity activity;
    public final FoundService device;
    public final w0.c_2 port;

    public ConnectTask(MainActivity activity, FoundService device, w0.c_2 port, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.device = device;
        this.port = port;
    }

    @Override
    public final Object a() {
        // Mask 28 keeps the label, TLS flag and pairing port; only the connect port is new.
        this.activity.startConnection(FoundService.copy(this.device, this.port.a, null, false, 0, 28));
        return p0.c_2.c;
    }
}
