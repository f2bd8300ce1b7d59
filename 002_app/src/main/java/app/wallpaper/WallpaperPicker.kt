/*
 * Drives a wallpaper picker made of focusable rows (categories or device images) and twelve
 * thumbnail slots filled from the current ItemSource. selectCategory switches the source, empties
 * the slots and calls startLoad, which submits a PageLoadTask to the executor. setItems fills the
 * slots and submits one BitmapLoadTask per item. Both task kinds receive loadGeneration as it was
 * at submission, and selectCategory increments it before each new load. refreshRowStates
 * recomputes row backgrounds whenever the selection or row focus changes.
 */
package app.wallpaper

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService

class WallpaperPicker(
    @JvmField val activity: Activity,
    @JvmField val ui: UiTheme,
    @JvmField val enabled: Boolean,
    @JvmField val prefs: LauncherPrefs,
    val onLoaded: ActionTask,
    @JvmField val onError: ActionTask,
    @JvmField val refresher: ActionTask,
) {

    companion object {
        @JvmField
        val categoryCount: Int = WallpaperFeed.allCategories.size

        /**
         * The row index that refreshRowStates treats as the applied local wallpaper. It relies on
         * rows being added in the order createRow is called.
         */
        @JvmField
        val localWall: Int = categoryCount + 2

        /**
         * From API 33 on, the media-images permission replaces the general storage read
         * permission.
         */
        @JvmField
        val permission: String = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
    }

    @JvmField var dialog: Dialog? = null
    lateinit var noteView: TextView
    @JvmField var executor: ExecutorService? = null
    @JvmField val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Index into rows of the chosen entry, compared against row positions in refreshRowStates.
     */
    @JvmField var selectedIndex: Int = 0
    @JvmField var pendingIndex: Int = 0
    @JvmField var loadGeneration: Int = 0
    @JvmField var loading: Boolean = false
    @JvmField var released: Boolean = false
    val interpolator: DecelerateInterpolator = DecelerateInterpolator(1.6f)
    /**
     * Every slot must be populated before setItems or thumbAt runs, because their !! calls throw
     * otherwise.
     */
    @JvmField val slots: Array<FrameLayout?> = arrayOfNulls(12)
    @JvmField val rows: ArrayList<LinearLayout> = ArrayList<LinearLayout>()
    var source: ItemSource = WallpaperFeed(WallpaperFeed.featuredCategories)
    @JvmField var items: List<TaskPair> = emptyList()

    /**
     * Clears every thumbnail and shows only as many slots as there are items. It then focuses
     * targetIndex clamped to the last item, so a target of 15 with 5 items focuses slot 4.
     */
    fun setItems(items: List<TaskPair>, targetIndex: Int, requestFocus: Boolean) {
        this.items = items
        // Captured before submitting tasks, so each BitmapLoadTask carries the generation current
        // when this page was set.
        val generation = loadGeneration

        for (slot in slots.indices) {
            val thumb = thumbAt(slot)
            thumb.setImageDrawable(null)
            slots[slot]!!.visibility = if (slot < items.size) View.VISIBLE else View.INVISIBLE
        }

        if (requestFocus && items.isNotEmpty()) {
            slots[targetIndex.clampInt(items.size - 1)]!!.requestFocus()
        }

        items.forEachIndexed { slotIndex, item ->
            executor?.execute(BitmapLoadTask(generation, this, item, slotIndex))
        }
    }

    /**
     * Expects the chain slot, then FrameLayout, then ImageView, each taken as the first child of
     * the level above.
     */
    fun thumbAt(index: Int): ImageView {
        return (slots[index]!!.getChildAt(0) as FrameLayout).getChildAt(0) as ImageView
    }

    /**
     * Does nothing without an executor, while a load is marked in progress, or after release. Each
     * call that proceeds increments loadGeneration and shows the loading note.
     */
    fun startLoad(category: Int, focusIndex: Int, requestFocus: Boolean) {
        val executor = executor ?: return
        if (loading || released) return
        loading = true
        val generation = ++loadGeneration
        val source = source
        noteView.text = Localizer.localize("Loading\u2026", "جارٍ التحميل\u2026")
        executor.execute(PageLoadTask(source, category, this, generation, focusIndex, requestFocus))
    }

    fun refreshRowStates() {
        for ((index, row) in rows.withIndex()) {
            // The local-wall row also counts as active while rotation is off and a non-empty
            // wall.jpg exists in the app's files.
            val active = index == selectedIndex || (index == localWall && !prefs.isWallRotate && File(activity.filesDir, "wall.jpg").length() > 0L)
            // Focus takes priority over the active state when choosing the background.
            row.background = when {
                row.isFocused -> ui.createCardDrawable(true)
                active -> UiTheme.createOutlinedDrawable(ui, -13903509)
                else -> ui.createCardDrawable(false)
            }
        }
    }

    fun selectCategory(index: Int) {
        if (released) return

        // The first entry after the categories reads the device's images.
        if (index == categoryCount && Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper.requestPermissionsFor(activity, arrayOf(permission))
            }
            return
        }

        selectedIndex = index
        // Indexes below categoryCount are wallpaper categories; any other index reads device
        // photos.
        source = if (index < categoryCount) {
            WallpaperFeed(WallpaperUtils.categoriesFor(index))
        } else {
            PhotoRepository(activity.applicationContext)
        }

        // Choosing a category stores it under wallCat, turns rotation on and runs refresher before
        // showing the toast.
        if (index < categoryCount) {
            prefs.prefs.edit().putInt("wallCat", index).apply()
            prefs.isWallRotate = true
            refresher()
            val allCats = WallpaperFeed.allCategories
            val catName = (allCats[index] as Triple<*, *, *>).let { Localizer.localize(it.first as String, it.second as String) }
            WallpaperUtils.showToast(
                activity,
                Localizer.format("%s: changes every 20 minutes", "%s: تتبدّل كل 20 دقيقة", catName),
                false
            )
        }

        // Incrementing the generation and clearing loading stops a load already under way from
        // blocking startLoad. startLoad then increments the generation once more.
        loadGeneration++
        loading = false
        refreshRowStates()
        // Empties the slots at once, so old thumbnails are not shown while the new page loads.
        setItems(emptyList(), 0, false)
        startLoad(0, 0, false)
    }

    fun createRow(label: String, centered: Boolean, action: () -> Any?): LinearLayout {
        val row = LinearLayout(activity).apply {
            gravity = Gravity.CENTER
            setPadding(ui.scale(16f), ui.scale(10f), ui.scale(16f), ui.scale(10f))
            isFocusable = true
            isClickable = true
            addView(TextView(context).apply {
                ui.styleText(this, ui.mediumFont, 13f, -1)
                text = label
                maxLines = 1
            })
            setOnClickListener(ActionClickListener(action, 3))
            // Kind 1 makes a focus change redraw all row backgrounds and scale the row.
            onFocusChangeListener = PickerFocusListener(this@WallpaperPicker, 1)
            if (centered) setOnKeyListener(KeyNavigator(2, this@WallpaperPicker))
            // -2 is WRAP_CONTENT for both dimensions.
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply { leftMargin = ui.scale(8f) }
        }
        // A row's position in rows equals its creation order, which selectedIndex and localWall
        // are compared against.
        rows.add(row)
        return row
    }
}
