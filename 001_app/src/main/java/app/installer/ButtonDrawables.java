package app.installer;

import android.graphics.drawable.StateListDrawable;

/**
 * Holds the shared animation switch, button selectors and a port list.
 */
public abstract class ButtonDrawables {
	// Whether self-running animations are on.
	public static boolean animationEnabled = true;

	/** Selector that shows the highlighted border while focused or pressed and the plain
	 *  one otherwise. */
	public static StateListDrawable createButtonDrawable(float radius, int color) {
		StateListDrawable sld = new StateListDrawable();
		FocusRingDrawable focusedBg = new FocusRingDrawable(color, radius, true);
		// Focused comes before pressed and the empty state set comes last, since the first
		// matching entry wins.
		sld.addState(new int[] { android.R.attr.state_focused }, focusedBg);
		sld.addState(new int[] { android.R.attr.state_pressed }, focusedBg);
		sld.addState(new int[0], new FocusRingDrawable(color, radius, false));
		return sld;
	}

	public static final int[] adbPorts = new int[] { 5555, 8888 };
}
