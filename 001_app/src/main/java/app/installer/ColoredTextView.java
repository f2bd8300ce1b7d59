/*
 * A TextView whose text color is fixed at construction: one color when focused is true, another
 * when it is false.
 */
package app.installer;

import android.widget.TextView;

import com.zalletia.installer.MainActivity;

public final class ColoredTextView extends TextView {
    public ColoredTextView(MainActivity ctx, boolean focused) {
        super(ctx);
        this.setTextColor(focused ? -1 : -604976);
    }
}
