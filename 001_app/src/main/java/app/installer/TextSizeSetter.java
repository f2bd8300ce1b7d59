package app.installer;

import android.widget.TextView;

import kotlin.Unit;

/** Shows how much of the launcher APK has been copied to the TV, in percent. */
public final class TextSizeSetter implements v0.a_2 {
    public final TextView view;
    public final int percent;

    public TextSizeSetter(TextView view, int percent) {
        this.view = view;
        this.percent = percent;
    }

    @Override
    public final Object a() {
        this.view.setText(this.percent + "%");
        return Unit.INSTANCE;
    }
}
