/*
 * Click handler that writes this listener's fixed checked value into the shared ObjectRef, then
 * calls MainActivity.applyLockState with the status view, activity, ref, container and label. A
 * click sets the state to that constant rather than flipping it. The ref is written first, so
 * applyLockState sees the new value.
 */
package app.installer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;

import kotlin.jvm.internal.Ref;

public final class ToggleClickListener implements View.OnClickListener {
    public final Ref.ObjectRef state;
    public final boolean checked;
    public final TextView statusView;
    public final MainActivity activity;
    public final LinearLayout container;
    public final TextView label;

    public ToggleClickListener(Ref.ObjectRef state, boolean checked, TextView statusView, MainActivity activity, LinearLayout container, TextView label) {
        this.state = state;
        this.checked = checked;
        this.statusView = statusView;
        this.activity = activity;
        this.container = container;
        this.label = label;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Boolean bool = this.checked;
        Ref.ObjectRef state = this.state;
        state.element = bool;
        MainActivity.applyLockState(this.statusView, this.activity, state, this.container, this.label);
    }
}
