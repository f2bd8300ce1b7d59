/*
 * Sets a TextView's text from a string resource chosen from a list, but only when the text it was
 * built with is exactly the ellipsis character.
 */
package app.installer;

import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TextUpdater implements Function0<Object> {
    public final String text;
    public final TextView view;
    public final MainActivity activity;
    public final List messages;
    public final int index;

    public TextUpdater(int i, TextView textView, MainActivity mainActivity, String str, List list) {
        this.text = str;
        this.view = textView;
        this.activity = mainActivity;
        this.messages = list;
        this.index = i;
    }

    @Override
    public final Object invoke() {
        // messages must hold resource ids as numbers, and index selects one of them. An index
        // outside the list throws.
        if (Intrinsics.areEqual(this.text, "…")) {
            int intValue = ((Number) this.messages.get(this.index)).intValue();
            String string = this.activity.getString(intValue);
            this.view.setText(string);
        }
        return Unit.INSTANCE;
    }
}
