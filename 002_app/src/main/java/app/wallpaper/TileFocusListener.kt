/*
 * Styles a launcher tile when its focus changes. It swaps the tile's foreground between the two
 * given drawables and scales it to 1.08 or 1.0 through the activity over 150 ms.
 */
package app.wallpaper

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.zalletia.launcher.MainActivity

class TileFocusListener(
    val focusedDrawable: Drawable,
    val unfocusedDrawable: Drawable,
    val activity: MainActivity,
    val dimmedKeys: Set<String>,
    val item: AppInfo
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val tile = v as FrameLayout
        tile.foreground = if (hasFocus) focusedDrawable else unfocusedDrawable
        val newScale = if (hasFocus) 1.08f else 1.0f
        activity.animateScale(v, newScale, 150L)
        val tileKey = item.app.pkg
        // Only tiles whose package is in dimmedKeys fade to 0.45 alpha when unfocused; other tiles
        // keep their alpha untouched.
        if (dimmedKeys.contains(tileKey))
            tile.alpha = if (!hasFocus) 0.45f else 1.0f
    }
}
