/*
 * Runs one of three self-repeating jobs picked by kind, and each job reposts itself on the
 * activity's handler after doing its work. The storm and pulse jobs stop reposting once their
 * condition fails, so they must be posted again to restart. The six-hourly job reposts without any
 * condition.
 */
package app.wallpaper;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;

import com.zalletia.launcher.MainActivity;

// Repeating jobs on the activity's handler: 0 flickers during a storm, 1 starts the periodic
// background task every six hours, any other kind re-triggers the pulse ring.
public final class ActivityTicker
        implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public ActivityTicker(MainActivity owner, int id) {
        super();
        this.kind = id;
        this.activity = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MainActivity owner = activity;
                if (owner.stormActive && !owner.isDestroyed()) {
                    if (owner.resumed) {
                        // Feeds the tint listener the values 0, 110, 0, 60, 0 over 260 ms, which
                        // gives two rises of falling height.
                        ValueAnimator ticker = ValueAnimator.ofInt(0, 110, 0, 60, 0);
                        ticker.setDuration(260L);
                        ticker.addUpdateListener(new HeroTintListener(owner));
                        ticker.start();
                    }

                    // This is reposted even while the activity is paused, so the storm keeps going
                    // until stormActive clears; the next flash comes 6000 to 9000 ms later, for
                    // example 7500 ms when Math.random() returns 0.5.
                    owner.handler.postDelayed(this, (long) (Math.random() * 3000) + 6000L);
                }
                return;
            }
            case 1: {
                MainActivity owner = activity;
                Thread worker = new Thread(new MainActivityTask(owner, 12));
                worker.setDaemon(true);
                worker.setPriority(1);
                worker.start();
                owner.handler.postDelayed(this, 21600000L);
                return;
            }
            default: {
                MainActivity owner = activity;
                View pv = owner.pulseView;
                if (pv != null && pv.isAttachedToWindow()) {
                    // Pulses only when at least 30 s, or 40 s in lite mode, have passed since the
                    // last pulse; because this check runs every 10 s, a pulse can come up to 10 s
                    // after its threshold.
                    if (SystemClock.uptimeMillis() - owner.lastPulseTime >= (owner.liteMode ? 40000 : 30000)) {
                        owner.pulseRing();
                    }

                    owner.handler.postDelayed(this, 10000L);
                }
                return;
            }
        }
    }
}
