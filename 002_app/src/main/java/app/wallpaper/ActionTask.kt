/*
 * Runs one of many launcher actions chosen by an integer kind, used as a no-argument function
 * whose result type depends on that kind. Some kinds return a value: a small background bitmap, a
 * picker object, icon backgrounds, a size, or card stores. Others build and show a full-screen
 * dialog, start system settings screens, change preferences, or start background work, and return
 * Unit or whatever the called activity method returns. The picker kind (1) wires kinds 14, 15 and
 * 16 back in as its apply, clear and more callbacks. Every branch reads the shared MainActivity,
 * so each needs the activity's ui, prefs and related fields ready first.
 */
package app.wallpaper

import android.app.ActivityManager
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.akagency.aktv.R
import com.zalletia.launcher.MainActivity
import java.util.concurrent.Executors

/**
 * Wraps an activity and a kind code; callers must cast the Any? result to the type that the chosen
 * branch produces.
 */
class ActionTask(val activity: MainActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // 0: downscaled (1/8) background bitmap
            0 -> {
                val ui = activity.ui
                // Renders at one eighth of the screen size; for a 1920×1080 screen this gives
                // 240×135. maxOf keeps each side at least 1, because a zero-sized bitmap cannot be
                // created.
                val w = maxOf(1, ui.longSide / 8)
                val h = maxOf(1, ui.shortSide / 8)
                val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val c = Canvas(bmp)
                c.drawColor(0xFF080106.toInt())
                // The two vignettes are drawn in order over the solid fill, so the second one
                // blends on top of the first.
                WallpaperUtils.drawVignette(bmp, c, 0.12f, 0.05f, 0.62f, 0xE0640B35.toInt())
                WallpaperUtils.drawVignette(bmp, c, 0.95f, 1.10f, 0.42f, 0x802A0315.toInt())
                bmp
            }
            // 1: wallpaper picker
            1 -> {
                val ui = activity.ui
                val wp = activity
                val lite = activity.liteMode
                val prefs = activity.prefs
                // These tasks are not run here; the picker holds them and invokes them later as
                // its callbacks.
                val onApply = ActionTask(activity, 14)
                val onClear = ActionTask(activity, 15)
                val onMore = ActionTask(activity, 16)
                WallpaperPicker(wp, ui, lite, prefs, onApply, onClear, onMore)
            }
            2 -> activity.ui.createIconBackground(true, 11)
            3 -> activity.ui.createIconBackground(false, 11)
            4 -> {
                // Returns a Float equal to 20% of the second value of heroSize(); for example, 500
                // gives 100.0.
                activity.heroSize().second * 0.20f
            }
            // 5: open the wallpaper picker dialog, unless it is already open
            5 -> {
                val picker = activity.permissionDialog
                // Returns early from invoke when a dialog is already set. This stops a second
                // picker from opening on top of the first.
                if (picker.dialog != null) return Unit
                // Creates a fresh pool of three daemon threads for each opening; it is stored on
                // the picker for later loading work.
                picker.executor = Executors.newFixedThreadPool(3, DaemonThreadFactory())
                val ctx = picker.activity
                val dlg = Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                val root = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutDirection = View.LAYOUT_DIRECTION_LTR
                    clipChildren = false
                    // The root background is whatever picker.onLoaded() returns, cast to a
                    // nullable Drawable; a null leaves the background empty.
                    background = picker.onLoaded() as android.graphics.drawable.Drawable?
                    val ui = picker.ui
                    setPadding(ui.scale(56f), ui.scale(36f), ui.scale(56f), 0)
                    clipToPadding = false
                }
                // title and action buttons row
                val controls = LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    clipChildren = false
                }
                val ui = picker.ui
                val title = TextView(ctx)
                ui.styleText(title, ui.mediumFont, 32f, Color.WHITE)
                title.text = Localizer.localize("Wallpaper", "الخلفية")
                controls.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                // rows is emptied here and indexed right after show, so the createRow calls in
                // between must refill it before that lookup.
                picker.rows.clear()
                // Clamps the saved category to the last valid index; with categoryCount 5, a
                // stored 7 becomes 4. A negative stored value is not raised by this call.
                picker.selectedIndex = picker.prefs.wallCategory.coerceAtMost(WallpaperPicker.categoryCount - 1)
                val allDefs = WallpaperFeed.allCategories
                val idx = picker.selectedIndex
                val cat = WallpaperUtils.categoriesFor(idx)
                // The feed is built for the selected category before any tab exists, so the first
                // load further down reads from this source.
                picker.source = WallpaperFeed(cat)
                // category tabs row (scrollable)
                val tabs = LinearLayout(ctx).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    clipChildren = false
                }
                // One tab per category definition; each is read as a Triple whose first two items
                // are the two label strings passed to localize, and its tab index is passed to
                // WallpaperTask2.
                allDefs.forEachIndexed { index, d ->
                    tabs.addView(
                        picker.createRow((d as Triple<*, *, *>).let { Localizer.localize(it.first as String, it.second as String) }, true, WallpaperTask2(picker, index, 2)),
                    )
                }
                // The four action buttons follow the title in the same row, and WallpaperActions
                // codes 0 to 3 tell them apart.
                controls.addView(
                    picker.createRow(Localizer.localize("This device", "من الجهاز"), false, WallpaperActions(picker, 0)),
                )
                controls.addView(
                    picker.createRow(Localizer.localize("Next wallpaper", "الخلفية التالية"), false, WallpaperActions(picker, 1)),
                )
                controls.addView(
                    picker.createRow(Localizer.localize("Keep this one", "ثبّت هذه"), false, WallpaperActions(picker, 2)),
                )
                controls.addView(
                    picker.createRow(Localizer.localize("Original", "الأصلية"), false, WallpaperActions(picker, 3)),
                )
                root.addView(controls, LinearLayout.LayoutParams(-1, -2))
                val scroll = HorizontalScrollView(ctx).apply {
                    isHorizontalScrollBarEnabled = false
                    clipChildren = false
                    clipToPadding = false
                    // With isFillViewport off, the tabs keep their own width and scroll sideways
                    // when they are wider than the screen.
                    isFillViewport = false
                    setPadding(0, ui.scale(8f), 0, ui.scale(4f))
                    addView(tabs, FrameLayout.LayoutParams(-2, -2))
                }
                root.addView(
                    scroll,
                    LinearLayout.LayoutParams(-1, -2).apply {
                        topMargin = ui.scale(8f)
                    },
                )
                val note = TextView(ctx)
                ui.styleText(note, ui.regularFont, 15f, 0xBDFFFFFF.toInt())
                note.maxLines = 1
                // The picker keeps this single-line note view so it can change its text later.
                picker.noteView = note
                root.addView(
                    note,
                    LinearLayout.LayoutParams(-1, -2).apply {
                        topMargin = ui.scale(10f)
                        bottomMargin = ui.scale(14f)
                    },
                )
                // 4×3 grid of 12 thumbnail slots
                val gap = ui.scale(18f)
                // Fits four thumbnails and three gaps between the two 56-unit side paddings. If
                // scale(56) were 112, the gap 36 and longSide 1920, then (1920 − 224 − 108) / 4 =
                // 397 and thumbH = 397 × 9 / 16 = 223 after integer division.
                val thumbW = (ui.longSide - ui.scale(56f) * 2 - gap * 3) / 4
                val thumbH = thumbW * 9 / 16
                for (rowI in 0..2) {
                    val rowLayout = LinearLayout(ctx)
                    rowLayout.orientation = LinearLayout.HORIZONTAL
                    rowLayout.clipChildren = false
                    for (colI in 0..3) {
                        // Slot index runs row by row; for example, row 1, column 2 is slot 6,
                        // which is the index used by the click and key listeners and by
                        // picker.slots.
                        val i = rowI * 4 + colI
                        val frame = FrameLayout(ctx).apply {
                            isFocusable = true
                            isClickable = true
                            // Slots start out invisible and still take up their space, so the grid
                            // layout stays fixed while thumbnails load.
                            visibility = View.INVISIBLE
                            foreground = UiTheme.createGlowFrame(ui, false)
                            val inner = FrameLayout(context).apply {
                                background = GradientDrawable().apply {
                                    setColor(0xB8180910.toInt())
                                    cornerRadius = ui.scale(16f).toFloat()
                                }
                                // Clipping to the outline makes the center-cropped image follow
                                // the rounded corners of the background.
                                clipToOutline = true
                                addView(
                                    ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP },
                                    FrameLayout.LayoutParams(-1, -1),
                                )
                                // A transparent overlay with a stroke draws the border above the
                                // image, not under it.
                                addView(
                                    View(context).apply {
                                        background = GradientDrawable().apply {
                                            setColor(Color.TRANSPARENT)
                                            cornerRadius = ui.scale(16f).toFloat()
                                            setStroke(ui.strokeWidth(), 0x40FFFFFF)
                                        }
                                    },
                                    FrameLayout.LayoutParams(-1, -1),
                                )
                            }
                            addView(inner, FrameLayout.LayoutParams(-1, -1))
                            setOnClickListener(WallpaperTileClickListener(picker, i))
                            onFocusChangeListener = PickerFocusListener(picker, 0)
                            setOnKeyListener(GridKeyListener(picker, i))
                        }
                        picker.slots[i] = frame
                        rowLayout.addView(
                            frame,
                            LinearLayout.LayoutParams(thumbW, thumbH).apply {
                                // Only columns after the first get a left gap, so the row begins
                                // flush with the root padding.
                                if (colI > 0) leftMargin = gap
                            },
                        )
                    }
                    root.addView(
                        rowLayout,
                        LinearLayout.LayoutParams(-1, -2).apply {
                            if (rowI > 0) topMargin = gap
                        },
                    )
                }
                dlg.setContentView(root)
                dlg.setOnDismissListener(PagerDismissListener(picker))
                // The dialog is stored before it is shown, so the early return at the top of this
                // branch works while it stays open.
                picker.dialog = dlg
                dlg.show()
                // focus the selected category tab
                (picker.rows[picker.selectedIndex] as LinearLayout).apply {
                    isFocusableInTouchMode = true
                    requestFocus()
                }
                picker.refreshRowStates()
                // Starts loading page 0 with requestFocus false, so focus stays on the category
                // tab set above.
                picker.startLoad(0, 0, requestFocus = false)
                Unit
            }
            // 6: enable wallpaper rotation and fetch a wallpaper
            6 -> {
                // Rotation is turned on before the fetch, so fetchWallpaper runs with the new
                // setting.
                activity.prefs.isWallRotate = true
                activity.fetchWallpaper(true)
            }
            // 7: toggle glass mode and recreate the activity
            7 -> {
                val prefs = activity.prefs
                // Flips between 0 and 1. This holds only while theme is 0 or 1.
                val flipped = 1 - UiTheme.theme
                // Writes the flipped value under the "glass" key, and activity.recreate() then
                // rebuilds the activity.
                prefs.prefs.edit().putInt("glass", flipped).apply()
                MainActivity.debugEnabled = true
                activity.recreate()
            }
            // 8: Wi-Fi
            8 -> activity.startSafely(android.content.Intent("android.settings.WIFI_SETTINGS"))
            // 9: การตั้งค่า
            9 -> activity.startSafely(android.content.Intent("android.settings.SETTINGS"))
            // 10: การตั้งค่า
            10 -> activity.startSafely(android.content.Intent("android.settings.SETTINGS"))
            // 11: Lite Mode
            11 -> activity.toggleLiteMode()
            // 12: TV inputs dialog
            12 -> {
                // A safe cast leaves tim null when the service is missing, and the list below then
                // becomes empty.
                val tim = activity.getSystemService(android.content.Context.TV_INPUT_SERVICE) as? TvInputManager
                val inputs = try {
                    (tim?.tvInputList ?: emptyList<TvInputInfo>()).filter {
                        // isHidden exists only from API N, so older devices keep every input. Any
                        // exception while listing turns the whole result into an empty list.
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !it.isHidden(activity)
                    }
                } catch (e: Exception) {
                    emptyList()
                }
                val entries = inputs.map {
                    val custom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A custom label that is blank counts as missing, and the default label
                        // from loadLabel is used in its place.
                        it.loadCustomLabel(activity)?.toString()?.takeIf { s -> s.isNotBlank() }
                    } else {
                        null
                    }
                    it to (custom ?: it.loadLabel(activity).toString())
                }.sortedWith(compareBy({ ValueMapper(0).invoke(it) as Int }, { ValueMapper(1).invoke(it) as String }))
                if (entries.isEmpty()) {
                    // no inputs listed: open the system inputs screen if there is one, else show a toast
                    val intent = android.content.Intent("com.android.tv.action.VIEW_INPUTS")
                    // The intent is started only if some activity resolves it; otherwise a toast
                    // is shown.
                    if (activity.packageManager.resolveActivity(intent, 0) != null) {
                        activity.startSafely(intent)
                    } else {
                        WallpaperUtils.showToast(activity, R.string.no_inputs, false)
                    }
                } else {
                    val dlg = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
                    val root = LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER
                        layoutDirection = View.LAYOUT_DIRECTION_LTR
                        setBackgroundColor(0xD90B0A0D.toInt())
                        clipChildren = false
                    }
                    val ui = activity.ui
                    root.addView(
                        TextView(activity).apply {
                            ui.styleText(this, ui.mediumFont, 32f, Color.WHITE)
                            text = activity.getString(R.string.inputs)
                        },
                        LinearLayout.LayoutParams(-2, -2).apply { bottomMargin = ui.scale(36f) },
                    )
                    var firstFocus: View? = null
                    var rowLayout: LinearLayout? = null
                    entries.forEachIndexed { i, pair ->
                        val (info, label) = pair
                        // Starts a new row every four inputs; for example, six inputs give one row
                        // of four and one row of two. Entry 0 always creates a row, so the later
                        // rowLayout!! is never null.
                        if (i % 4 == 0) {
                            rowLayout = LinearLayout(activity).apply {
                                orientation = LinearLayout.HORIZONTAL
                                gravity = Gravity.CENTER
                                clipChildren = false
                                setPadding(ui.scale(24f), ui.scale(10f), ui.scale(24f), ui.scale(10f))
                                clipToPadding = false
                            }
                            root.addView(rowLayout, LinearLayout.LayoutParams(-1, -2))
                        }
                        val tile = LinearLayout(activity).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER
                            setPadding(ui.scale(28f), ui.scale(18f), ui.scale(32f), ui.scale(18f))
                            minimumWidth = ui.scale(220f)
                            isFocusable = true
                            isClickable = true
                            background = ui.createCardDrawable(false)
                            addView(
                                IconView(context, 4),
                                LinearLayout.LayoutParams(ui.scale(24f), ui.scale(24f)).apply {
                                    rightMargin = ui.scale(12f)
                                },
                            )
                            addView(
                                TextView(context).apply {
                                    ui.styleText(this, ui.mediumFont, 20f, Color.WHITE)
                                    text = label
                                    maxLines = 1
                                },
                            )
                            // An input counts as live only if it is a passthrough input and its
                            // state equals INPUT_STATE_CONNECTED. A failed state query gives null,
                            // which does not match, so that input is shown as not live.
                            val live = info.isPassthroughInput && (
                                try {
                                    tim?.getInputState(info.id)
                                } catch (e: Exception) {
                                    null
                                }
                                ) == TvInputManager.INPUT_STATE_CONNECTED
                            if (live) {
                                addView(
                                    View(context).apply {
                                        background = GradientDrawable().apply {
                                            shape = GradientDrawable.OVAL
                                            setColor(0xFF2BD96B.toInt())
                                        }
                                    },
                                    LinearLayout.LayoutParams(ui.scale(10f), ui.scale(10f)).apply {
                                        leftMargin = ui.scale(14f)
                                        rightMargin = ui.scale(6f)
                                    },
                                )
                                addView(
                                    TextView(context).apply {
                                        ui.styleText(this, ui.regularFont, 13f, 0xFF7CF0A6.toInt())
                                        text = activity.getString(R.string.input_connected)
                                        maxLines = 1
                                    },
                                )
                                // Remembers the first live tile so that focus goes to a connected
                                // input.
                                if (firstFocus == null) firstFocus = this
                            }
                            setOnClickListener(TvInputClickListener(dlg, activity, info, 0))
                            // Listener code 1 selects the focus behaviour of FocusScaleListener
                            // for these tiles.
                            onFocusChangeListener = FocusScaleListener(activity, 1)
                        }
                        rowLayout!!.addView(
                            tile,
                            LinearLayout.LayoutParams(-2, -2).apply {
                                leftMargin = ui.scale(12f)
                                rightMargin = ui.scale(12f)
                            },
                        )
                    }
                    dlg.setContentView(root)
                    dlg.show()
                    // With no live tile, focus falls back to the first tile of the first row;
                    // child 0 of root is the title, so child 1 is the first row.
                    val target = firstFocus ?: (root.getChildAt(1) as? LinearLayout)?.getChildAt(0)
                    target?.apply {
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                }
                Unit
            }
            // 13: All Apps
            13 -> activity.showAllApps()
            // 14–16: picker callbacks
            14 -> activity.buildBackgroundDrawable()
            15 -> activity.resetBackground(false)
            16 -> activity.fetchWallpaper(true)
            // 17: RAM boost
            17 -> {
                val am = activity.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
                val mi = ActivityManager.MemoryInfo()
                am.getMemoryInfo(mi)
                // Converts bytes to whole megabytes; for example, 1,572,864,000 bytes gives 1500.
                // The value is taken before the boost so the task can compare against it.
                val beforeMb = mi.availMem / (1024 * 1024)
                WallpaperUtils.showToast(activity, R.string.boost_start, false)
                // The boost runs on its own thread, so the UI thread is not blocked; this branch
                // returns as soon as the thread starts.
                Thread(MemoryBoostTask(activity, am, beforeMb)).start()
            }
            // 18: trending card store, cached for a day
            18 -> {
                // If no fallback provider is set, this branch returns null instead of a loader.
                Defaults.fallback?.let {
                    // The cache lifetime is 86,400,000 ms, which is 24 hours, and the locale
                    // suffix gives each locale its own cache key.
                    ThumbnailLoader(activity, it, "trending-v8-global" + activity.localeSuffix, 24 * 60 * 60 * 1000L)
                }
            }
            // other: preset card stores, cached for 30 minutes
            else -> {
                // Every kind not matched above, including negative ones, builds one loader per
                // preset. Each loader is keyed by the preset name plus the locale suffix and
                // cached for 1,800,000 ms, which is 30 minutes.
                Defaults.presets.map { ThumbnailLoader(activity, it.provider, it.name + activity.localeSuffix, 30 * 60 * 1000L) }
            }
        }
    }
}
