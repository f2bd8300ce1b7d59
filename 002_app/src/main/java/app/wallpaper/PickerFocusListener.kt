/*
 * Scales a focused picker view to 1.06 and back to 1.0 over 150 ms using the owner's interpolator.
 * Kind 0 also swaps a glow frame on the view, while any other kind makes the owner redraw every
 * row background.
 */
package app.wallpaper

import android.view.View
import android.widget.FrameLayout

class PickerFocusListener(
    val owner: WallpaperPicker,
    val kind: Int,
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            // Kind 0 requires v to be a FrameLayout, because the cast throws otherwise.
            0 -> {
                (v as FrameLayout).foreground = UiTheme.createGlowFrame(owner.ui, hasFocus)
                val s = if (hasFocus) 1.06f else 1.0f
                v.animate().scaleX(s).scaleY(s).setDuration(150L)
                    .setInterpolator(owner.interpolator).start()
            }
            else -> {
                owner.refreshRowStates()
                val s = if (hasFocus) 1.06f else 1.0f
                v.animate().scaleX(s).scaleY(s).setDuration(150L)
                    .setInterpolator(owner.interpolator).start()
            }
        }
    }
}
