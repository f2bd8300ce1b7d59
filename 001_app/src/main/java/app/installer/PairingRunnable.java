package app.installer;

import com.zalletia.installer.MainActivity;

import java.io.IOException;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Ref;

/**
 * Background work for pairing: pairs with the device using the code, finds its connect port
 * if it is not known yet, then posts a {@link ConnectTask} to the main thread. Any failure
 * posts an {@link ErrorTask} instead.
 */
public final class PairingRunnable implements Runnable {
    public final MainActivity activity;
    public final FoundService device;
    public final int port;
    public final String code;

    public PairingRunnable(MainActivity activity, FoundService device, int port, String code) {
        this.activity = activity;
        this.device = device;
        this.port = port;
        this.code = code;
    }

    @Override
    public final void run() {
        MainActivity s = this.activity;
        FoundService u = device;
        int pp = port;
        String d = code;
        Exception finalExc;
        try {
            // Runs before pairing so that a key pair is present when it is needed.
            AdbKeyStore.INSTANCE.ensureKeyPair(s);
            TvAdbConnectionManager mgr = new TvAdbConnectionManager();
            try {
                // pp is the pairing port, separate from the connect port in u.port. A false result
                // is turned into an IOException.
                boolean good = mgr.pair(u.host, pp, d);
                if (!good) {
                    throw new IOException("wrong code");
                }
            } catch (Throwable pt) {
                try {
                    throw pt;
                } finally {
                    CloseableKt.closeFinally(mgr, pt);
                }
            }
            CloseableKt.closeFinally(mgr, null);
            Ref.IntRef box = new Ref.IntRef();
            // box.element is polled below, and a non-zero value ends the wait.
            box.element = u.port;
            if (box.element == 0) {
                // connect port unknown: run discovery for up to 15 seconds until it is found
                Object lock = AdbServiceDiscovery.LOCK;
                CallbackTask done = new CallbackTask(u, box, 3);
                ActionMapper keep = new ActionMapper(0);
                AdbServiceDiscovery wd =
                        new AdbServiceDiscovery(s, keep, done);
                wd.start();
                long limit = System.currentTimeMillis() + 15000;
                // Polls every 250 ms, giving about 60 checks before the 15-second limit.
                while (box.element == 0 && System.currentTimeMillis() < limit) {
                    Thread.sleep(250L);
                }
                wd.stop();
            }
            // Also reached when discovery timed out without a port.
            if (box.element == 0) throw new IOException("TV not announcing wireless debugging");
            ConnectTask task = new ConnectTask(s, u, box, 3);
            s.postToUi(task);
            return;
        } catch (Exception e) {
            finalExc = e;
        }
        // Reached only on failure, since success returns above.
        ErrorTask task = new ErrorTask(s, finalExc, 4);
        s.postToUi(task);
    }

}
