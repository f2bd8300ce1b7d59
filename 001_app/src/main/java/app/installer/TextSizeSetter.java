package app.installer;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Shows how much of the launcher APK has been copied to the TV, in percent. */
public final class TextSizeSetter implements Function0<Object> {
    public final TextView view;
    public final int percent;

    public TextSizeSetter(TextView view, int percent) {
        this.view = view;
        this.percent = percent;
    }

    @Override
    public final Object invoke() {
        this.view.setText(this.percent + "%");
        return Unit.INSTANCE;
    }
}
