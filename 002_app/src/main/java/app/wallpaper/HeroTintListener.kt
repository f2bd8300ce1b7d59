package app.wallpaper

import android.animation.ValueAnimator
import android.graphics.LightingColorFilter
import com.zalletia.launcher.MainActivity

// Lightens the hero image by the animated value; 0 removes the filter
class HeroTintListener(val activity: MainActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Adds a to each channel: 0x20 adds 0x202020; values over 255 carry into the next channel.
        activity.heroImage.colorFilter = (animation.animatedValue as Int).let { a ->
            if (a == 0) null else LightingColorFilter(0xFFFFFF, a * 0x010101)
        }
    }
}
