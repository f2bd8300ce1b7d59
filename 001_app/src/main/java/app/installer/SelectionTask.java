/*
 * Each answer is written into the selected array the instance was given, which is held rather than
 * copied, so the caller and the pages that follow see every change; going back leaves the array
 * untouched, so an earlier answer stays until that item is answered again.
 */
package app.installer;

import com.zalletia.installer.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The catalogue's answers: invoke(skipped) takes the answer for the item at index, TRUE for skip,
 * and shows the next item; invoke() goes back to the previous item.
 */
public final class SelectionTask implements Function0<Object>, Function1<Object, Object> {
    public final boolean[] selected;
    public final int index;
    public final MainActivity activity;
    public final LauncherSwitcher switcher;
    public final DeviceInfo device;
    public final Edition edition;
    public final List list;

    public SelectionTask(boolean[] selected, int index, MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, Edition edition, List list) {
        this.selected = selected;
        this.index = index;
        this.activity = activity;
        this.switcher = switcher;
        this.device = device;
        this.edition = edition;
        this.list = list;
    }

    /**
     * Same fields in another argument order; it only delegates.
     */
    public SelectionTask(MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, Edition edition, List list, int index, boolean[] selected) {
        this(selected, index, activity, switcher, device, edition, list);
    }

    @Override
    public final Object invoke() {
        // At the first item index - 1 is -1, and it is passed on as it is.
        this.activity.showItemPage(this.switcher, this.device, this.edition, this.list, this.index - 1, this.selected);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object skipped) {
        // Stored inverted, with true meaning the item is acted on: answering FALSE at index 2 sets
        // selected[2] to true.
        this.selected[this.index] = !((Boolean) skipped);
        this.activity.showItemPage(this.switcher, this.device, this.edition, this.list, this.index + 1, this.selected);
        return Unit.INSTANCE;
    }
}
