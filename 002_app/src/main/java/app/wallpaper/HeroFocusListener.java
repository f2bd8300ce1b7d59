/*
 * Swaps a hero frame's background and scale as focus enters or leaves, and on gaining focus shows
 * the current hero item's title and schedules a follow-up task. The frame and the focused view
 * both scale to 1.04 over 150 ms on focus and back to 1.0 on blur. The hero hint is refreshed on
 * both transitions from the item at the activity's heroIndex, which is null when the index is
 * outside heroItems.
 */
package app.wallpaper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.akagency.aktv.R;
import com.zalletia.launcher.MainActivity;

import java.lang.ref.WeakReference;

import kotlin.collections.CollectionsKt;

public final class HeroFocusListener implements View.OnFocusChangeListener {
    public final View frame;
    public final LayerDrawable focusedBackground;
    public final ShadowDrawable unfocusedBackground;
    public final MainActivity activity;

    public HeroFocusListener(View view, LayerDrawable drawable, ShadowDrawable shadowDrawable, MainActivity mainActivity) {
        this.frame = view;
        this.focusedBackground = drawable;
        this.unfocusedBackground = shadowDrawable;
        this.activity = mainActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        WeakReference weakReference = MainActivity.currentActivity;
        Drawable drawable = z ? this.focusedBackground : this.unfocusedBackground;
        View frameView = this.frame;
        frameView.setBackground(drawable);
        float f = z ? 1.04f : 1.0f;
        MainActivity mainActivity = this.activity;
        mainActivity.animateScale(view, f, 150L);
        mainActivity.animateScale(frameView, z ? 1.04f : 1.0f, 150L);
        mainActivity.updateHeroHint((ContentItem) CollectionsKt.getOrNull(mainActivity.heroItems, mainActivity.heroIndex));
        if (z) {
            ContentItem contentItem = (ContentItem) CollectionsKt.getOrNull(mainActivity.heroItems, mainActivity.heroIndex);
            String str;
            // Falls back to the localized default title when there is no current item or its title
            // is null.
            if (contentItem == null || (str = contentItem.title) == null) {
                str = mainActivity.getString(R.string.hero_title);
            }
            mainActivity.showHeroTitle(str, true);
            // Default argument, kept when there is no item or its index is 0; for example index 5
            // passes 5, while index 0 passes this default.
            int i = -8778178;
            if (contentItem != null) {
                int i2 = contentItem.index;
                Integer valueOf = i2;
                if (i2 == 0) {
                    valueOf = null;
                }
                if (valueOf != null) {
                    i = valueOf;
                }
            }
            mainActivity.scheduleFocusTask(i);
        }
    }
}
