package app.installer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Moves the install ring: step of steps.size() done, plus percent of the running step. Step
 * steps.size() fills the ring.
 */
public final class ProgressUpdater implements Function0<Object> {
    public final ProgressRingView ring;
    public final int step;
    public final int percent;
    public final List steps;

    public ProgressUpdater(ProgressRingView ring, int step, int percent, List steps) {
        this.ring = ring;
        this.step = step;
        this.percent = percent;
        this.steps = steps;
    }

    @Override
    public final Object invoke() {
        this.ring.setFraction((this.step + this.percent / 100f) / this.steps.size());
        return Unit.INSTANCE;
    }
}
