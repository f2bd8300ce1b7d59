/*
 * Runs the TV home screen as a single activity whose views are all built in code. onCreate builds
 * the screen, registers receivers for time, screen, network and package events, and starts a
 * content scan, an app-list load and several delayed main-thread tasks. Worker threads share state
 * with the UI through public volatile fields and post results back through the main-looper
 * handler. The hero steps through a playlist merged from several content stores; the bottom strip
 * is a seven-slot carousel over visibleApps; the left column shows favourite slots kept in
 * preferences. The background is either files/wall.jpg or a glow redrawn after focus moves, with a
 * timed rotation that fetches new pictures.
 */
package com.zalletia.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.wallpaper.ActionCallback;
import app.wallpaper.ActionClickListener;
import app.wallpaper.ActionTask;
import app.wallpaper.ActivityTicker;
import app.wallpaper.AppEntry;
import app.wallpaper.AppEventReceiver;
import app.wallpaper.AppInfo;
import app.wallpaper.AppSelectTask;
import app.wallpaper.AppUtils;
import app.wallpaper.BackgroundTask;
import app.wallpaper.CircleIconDrawable;
import app.wallpaper.ContentItem;
import app.wallpaper.Defaults;
import app.wallpaper.DismissApplyAction;
import app.wallpaper.DismissClearListener;
import app.wallpaper.DismissThenCallbackListener;
import app.wallpaper.FocusHighlightListener;
import app.wallpaper.FocusHighlighter;
import app.wallpaper.FocusScaleListener;
import app.wallpaper.GlowBorderDrawable;
import app.wallpaper.GradientBorderDrawable;
import app.wallpaper.HeroFocusListener;
import app.wallpaper.ItemLongClickListener;
import app.wallpaper.KeyNavigator;
import app.wallpaper.LauncherPrefs;
import app.wallpaper.Localizer;
import app.wallpaper.LongClickHandler;
import app.wallpaper.LongPressListener;
import app.wallpaper.MainActivityTask;
import app.wallpaper.MenuActionHandler;
import app.wallpaper.RemoteKeyListener;
import app.wallpaper.RoundOutlineProvider;
import app.wallpaper.RoundRectOutlineDrawable;
import app.wallpaper.ScanTask;
import app.wallpaper.ShadowDrawable;
import app.wallpaper.ThumbnailLoader;
import app.wallpaper.TileClickListener;
import app.wallpaper.TileFocusListener;
import app.wallpaper.TvInputClickListener;
import app.wallpaper.UiTheme;
import app.wallpaper.UtilsKt;
import app.wallpaper.ViewActionTask;
import app.wallpaper.WallpaperLoadTask;
import app.wallpaper.WallpaperLoader;
import app.wallpaper.WallpaperPicker;
import app.wallpaper.WallpaperTask;
import app.wallpaper.WallpaperTask2;
import app.wallpaper.WallpaperUtils;
import app.wallpaper.WeatherRenderer;

import com.akagency.aktv.R;

/**
 * The TV home screen: a glow or picture background, the hero (top-10, matches, weather), the app
 * strip, the favourites column, the top buttons, the clock and the network label. The helper
 * classes in app.wallpaper do the work; this class holds the state they read and write, builds
 * the views and starts the loops, receivers and tickers they leave to it.
 */
public final class MainActivity extends Activity {

    /** The live launcher. Lambdas made here read it; nothing needs its value. */
    public static WeakReference<MainActivity> currentActivity;
    /** Set by the glass toggle before recreate(): the next app-list rebuild focuses topButton. */
    public static boolean debugEnabled;

    // Posted to from worker threads, so it exists before any of them starts.
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Read on worker threads (ScanTask, the app loader, wallpaper decodes).
    public volatile boolean resumed;
    public volatile boolean readyFlag;
    public volatile long lastInputTime;
    public volatile boolean liteMode;
    public volatile boolean refreshRequested;
    public volatile boolean refreshRunning;
    /**
     * Replaced as a whole list by setHeroItems and never changed in place, so a reader that takes
     * the reference once sees one consistent list.
     */
    public volatile List<ContentItem> heroItems = new ArrayList<>();
    /**
     * Keyed by content item id; prepareSlide draws an item only when its id has a store here, and
     * leaves items without one untouched.
     */
    public final ConcurrentHashMap<String, ThumbnailLoader> slideCache = new ConcurrentHashMap<>();

    public boolean overlayShown;
    public boolean prefsDirty;
    public long spareTime;
    public boolean hiddenFlag;
    public boolean enabledFlag;
    public UiTheme ui;
    public LauncherPrefs prefs;
    public String localeSuffix = "";
    public FrameLayout root;
    public View topButton;
    public View pulseView;
    /**
     * Stamped on every pulseRing call, even one that finds no pulse view.
     */
    public long lastPulseTime;

    // Background: the glow over the 1/8-size vignette, in two cross-fading slots.
    public final kotlin.Lazy defaultWallpaper = kotlin.LazyKt.lazy(new ActionTask(this, 0));
    /**
     * Two mutable copies of the default glow, one per cross-fade slot, so one can be drawn into
     * while the other is shown.
     */
    public final Bitmap[] wallpaperBitmaps = new Bitmap[2];
    public final View[] wallpaperViews = new View[2];
    /**
     * Index into wallpaperBitmaps; buildBackgroundDrawable blurs this slot when no picture is
     * shown.
     */
    public int spareIndex;
    public int spareCounter;
    public boolean dimmed;
    /**
     * The last glow colour asked for; resetBackground reuses it to redraw the glow after a picture
     * is removed.
     */
    public int pendingFocus;
    public boolean hasWallpaper;
    /**
     * Raised on every resetBackground call and handed to the WallpaperTask that call starts.
     */
    public int wallpaperSeq;
    public Bitmap wallpaperBitmap;
    /**
     * Set by fetchWallpaper to stop a second rotation fetch from starting; onPicturesFetched
     * clears it for the direct-download path.
     */
    public boolean loading;
    public boolean pendingLoad;
    /**
     * Zero means no featured fetch yet, so the first maybeFetchFeatured call is not held back by
     * the 15-minute wait.
     */
    public long lastFetchTime;

    // Hero.
    public View hero;
    public View heroRing;
    public ImageView heroImage;
    public View heroShade;
    public ImageView heroLogo;
    public TextView heroTitle;
    public TextView heroMeta;
    /**
     * Position in heroItems of the shown item; advanceHero and setHeroItems keep it within the
     * list's bounds.
     */
    public int heroIndex;
    /**
     * True while the shown item is a thunderstorm card; bindHero starts the flicker ticker only
     * when this flips from false to true.
     */
    public boolean stormActive;

    // App lists, strip and favourites.
    public List<AppInfo> allApps = new ArrayList<>();
    public List<AppInfo> visibleApps = new ArrayList<>();
    public FrameLayout strip;
    /**
     * Slot 3 is the centre; slots 0-2 and 4-6 show the apps before and after it.
     */
    public final FrameLayout[] stripSlots = new FrameLayout[7];
    /**
     * While non-null, the focused centre tile gets the amber frame instead of the thin outline.
     */
    public String moveTarget;
    public LinearLayout favColumn;
    public List<String> favoriteSlots = new ArrayList<>();
    public Dialog menuDialog;

    private WallpaperPicker picker;
    /**
     * Null until getCornerRadius first computes the radius, which is then cached for the
     * activity's life.
     */
    private Float cornerRadius;
    /**
     * One shared instance, so scheduleFocusTask can cancel the glow pass still waiting before
     * posting a new one.
     */
    private final MainActivityTask glowTask = new MainActivityTask(this, 0);
    private AppEventReceiver eventReceiver;
    private AppEventReceiver installReceiver;
    private TextView clock;
    private TextView networkLabel;
    private TextView caption;
    private TextView hint;
    /**
     * Index into visibleApps of the app in slot 3; rotateStrip and refreshStrip keep it inside the
     * list.
     */
    private int stripCentre;
    private int tileWidth;
    private int tileHeight;
    private int heroWidth;
    private int heroHeight;
    /**
     * Keeps the ring's fade-in to the first reveal only; later reveals just make it visible.
     */
    private boolean heroRevealed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = new WeakReference<>(this);
        // Set before any helper in app.wallpaper is created here, so static utilities have a
        // context from the start.
        WallpaperUtils.appContext = getApplicationContext();
        prefs = new LauncherPrefs(this);
        // The palette must be chosen before the first drawable or tile is made; the glass toggle
        // stores it and recreates the activity.
        UiTheme.theme = prefs.prefs.getInt("glass", 0);
        // The starting lite flag; toggleLiteMode flips it and writes the same cache that
        // isLowEndDevice reads.
        liteMode = UtilsKt.isLowEndDevice(this);
        // Either "-ar" or the empty suffix, depending on whether the UI language is Arabic.
        localeSuffix = Localizer.isArabic() ? "-ar" : "";
        ui = new UiTheme(this);
        // WeatherRenderer takes the fonts as a static array in regular, medium, bold order, so
        // this must follow the UiTheme constructor.
        WeatherRenderer.typefaces = new Typeface[]{ui.regularFont, ui.mediumFont, ui.boldFont};
        // Creates root and every view that resetBackground, updateClock and the receivers touch,
        // so it has to run before them.
        buildScreen();
        setContentView(root);

        // Posts a task to run after 15 s.
        handler.postDelayed(new MainActivityTask(this, 3), 15000L);
        // False: the first picture or glow appears without a cross-fade from a previous picture.
        resetBackground(false);

        // One receiver instance serves both the system filter and the package filter registered
        // below.
        eventReceiver = new AppEventReceiver(this, 0);
        IntentFilter system = new IntentFilter();
        system.addAction(Intent.ACTION_TIME_TICK);
        system.addAction(Intent.ACTION_TIME_CHANGED);
        system.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        system.addAction(Intent.ACTION_SCREEN_ON);
        system.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(eventReceiver, system);
        // Every other action reaching the receiver rebuilds the app list.
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: data URIs, and an action-only filter does not match
        // intents that have data, so the scheme is required.
        packages.addDataScheme("package");
        registerReceiver(eventReceiver, packages);
        // Package installer session results come back on this private action.
        installReceiver = new AppEventReceiver(this, 1);
        IntentFilter install = new IntentFilter(getPackageName() + ".INSTALL_STATUS");
        // From API 33 the overload taking flags is used so the receiver can be registered as not
        // exported; earlier releases do not have that overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(installReceiver, install, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(installReceiver, install);
        }

        // The first app-list load starts before the hero scan, and both go on their own threads.
        startRefresh();
        // Hero content: [trending] + presets; row 0 is the trending store.
        ArrayList<ThumbnailLoader> stores = new ArrayList<>();
        // The trending store may be null, and then the list holds only the presets, so row 0 is
        // trending only when one exists.
        ThumbnailLoader trending = (ThumbnailLoader) new ActionTask(this, 18).invoke();
        if (trending != null) {
            stores.add(trending);
        }
        stores.addAll((List<ThumbnailLoader>) new ActionTask(this, 19).invoke());
        // ScanTask receives the store list and the trending store separately, so it can tell which
        // one is trending even when the list holds only presets.
        Thread scan = new Thread(new ScanTask(stores, this, trending, 0));
        // A daemon thread does not keep the process alive on its own once the activity goes.
        scan.setDaemon(true);
        scan.start();

        // Staggered start-up: ticker 1 runs at once, ticker 2 after 10 s, and two tasks follow at
        // 3 s and 20 s.
        handler.post(new ActivityTicker(this, 1));
        handler.postDelayed(new ActivityTicker(this, 2), 10000L);
        handler.postDelayed(new MainActivityTask(this, 8), 3000L);
        handler.postDelayed(new MainActivityTask(this, 5), 20000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Volatile, so worker threads see a pause or resume without locking.
        resumed = true;
        // The clock and network label can go stale while paused, so they are refreshed on every
        // resume.
        updateClock();
        updateNetworkLabel();
        // Posted again on every resume, 5 s and 10 s later.
        handler.postDelayed(new MainActivityTask(this, 6), 5000L);
        handler.postDelayed(new MainActivityTask(this, 7), 10000L);
    }

    @Override
    protected void onPause() {
        // Cleared before anything else, so workers checking resumed stop treating the activity as
        // visible.
        resumed = false;
        // A move left unconfirmed still keeps its place.
        if (prefsDirty) {
            saveFavorites();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(eventReceiver);
            unregisterReceiver(installReceiver);
        } catch (Exception ignored) {
        }
        // The six-hour and pulse tickers repost themselves forever.
        handler.removeCallbacksAndMessages(null);
        // Open dialogs are dismissed so they do not outlive the window they belong to.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        if (picker != null && picker.dialog != null) {
            picker.dialog.dismiss();
        }
        // Only this instance's reference is cleared; a newer instance that has already stored
        // itself keeps its own.
        if (currentActivity != null && currentActivity.get() == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        // The hero only auto-advances after 3 s without input.
        lastInputTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 71 is the picker's request for the device's pictures (PermissionHelper).
        if (requestCode == 71 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getPermissionDialog().selectCategory(WallpaperPicker.categoryCount);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Screen

    private void buildScreen() {
        // Outer margin and top offset used by the favourites column, the hero ring and the strip.
        int margin = ui.scale(28);
        int top = ui.scale(96);
        // Seven strip slots share the width; favourites and the all-apps grid use the same tile.
        tileWidth = (ui.longSide - 2 * margin) / 7 - ui.scale(12);
        // 16:9 tiles; the 254 px example gives 254 * 9 / 16 = 142 px, since integer division
        // rounds down.
        tileHeight = tileWidth * 9 / 16;
        int heroLeft = margin + tileWidth + ui.scale(28);
        int ringPad = ui.scale(4);
        // The hero fills the width right of the favourites column; continuing the example,
        // heroLeft = 28 + 254 + 28 = 310, so heroWidth = 1920 - 310 - 28 - 8 = 1574.
        heroWidth = ui.longSide - heroLeft - margin - 2 * ringPad;
        // 46% of the short side, about 497 px on a 1080 px screen.
        heroHeight = UtilsKt.roundFloatToInt(ui.shortSide * 0.46f);

        root = new FrameLayout(this);
        for (int i = 0; i < 2; i++) {
            // Mutable ARGB_8888 copies, so the glow can be drawn into each slot without touching
            // the shared lazy default bitmap.
            wallpaperBitmaps[i] = ((Bitmap) defaultWallpaper.getValue()).copy(Bitmap.Config.ARGB_8888, true);
            ImageView slot = new ImageView(this);
            slot.setScaleType(ImageView.ScaleType.FIT_XY);
            slot.setImageBitmap(wallpaperBitmaps[i]);
            // Slot 0 starts visible and slot 1 transparent, ready to fade in over it.
            slot.setAlpha(i == 0 ? 1f : 0f);
            wallpaperViews[i] = slot;
            root.addView(slot, new FrameLayout.LayoutParams(-1, -1));
        }

        // Top bar: clock, network label, buttons.
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setClipChildren(false);
        clock = new TextView(this);
        ui.styleText(clock, ui.mediumFont, 26f, 0xFFFFFFFF);
        clock.setFocusable(true);
        clock.setPadding(ui.scale(12), ui.scale(6), ui.scale(12), ui.scale(6));
        // The clock uses focus style kind 1; the bar buttons use kind 0.
        styleButton(clock, 1);
        clock.setOnClickListener(new ActionClickListener(new ActionTask(this, 10), 1));
        clock.setOnLongClickListener(new LongClickHandler(this));
        bar.addView(clock);
        networkLabel = new TextView(this);
        ui.styleText(networkLabel, ui.regularFont, 13f, 0xB3FFFFFF);
        bar.addView(networkLabel, leftMargin(ui.scale(8)));
        // A zero-width view with weight 1 takes the spare width and pushes the buttons to the
        // right end of the bar.
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1f));
        addButton(bar, Localizer.localize("Wallpaper", "الخلفية"), 5);
        addButton(bar, Localizer.localize("New wallpaper", "خلفية جديدة"), 6);
        // Kept so the rebuild after the glass toggle can give this button focus.
        topButton = addButton(bar, Localizer.localize("Glass", "زجاجي"), 7);
        addButton(bar, Localizer.localize("Wi-Fi", "واي فاي"), 8);
        addButton(bar, Localizer.localize("Inputs", "المداخل"), 12);
        addButton(bar, Localizer.localize("All apps", "كل التطبيقات"), 13);
        addButton(bar, Localizer.localize("Boost", "تسريع"), 17);
        addButton(bar, Localizer.localize("Lite", "خفيف"), 11);
        addButton(bar, Localizer.localize("Settings", "الإعدادات"), 9);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(-1, -2, Gravity.TOP);
        barParams.setMargins(margin, ui.scale(20), margin, 0);
        root.addView(bar, barParams);

        // Favourites column on the left.
        favColumn = new LinearLayout(this);
        favColumn.setOrientation(LinearLayout.VERTICAL);
        favColumn.setClipChildren(false);
        FrameLayout.LayoutParams favParams = new FrameLayout.LayoutParams(tileWidth, -2);
        // Offset by ringPad so the first favourite lines up with the hero frame inside the ring,
        // not with the ring's edge.
        favParams.setMargins(margin, top + ringPad, 0, 0);
        root.addView(favColumn, favParams);

        // Hero: the ring frame holds the focusable hero; the pulse view lies over the ring.
        FrameLayout ring = new FrameLayout(this);
        ring.setPadding(ringPad, ringPad, ringPad, ringPad);
        ring.setClipChildren(false);
        heroRing = ring;
        FrameLayout heroFrame = new FrameLayout(this);
        heroFrame.setFocusable(true);
        hero = heroFrame;
        heroImage = new ImageView(this);
        heroImage.setScaleType(ImageView.ScaleType.FIT_XY);
        heroImage.setOutlineProvider(new RoundOutlineProvider(this));
        heroImage.setClipToOutline(true);
        heroFrame.addView(heroImage, new FrameLayout.LayoutParams(-1, -1));
        // Black at 0xCC alpha fading to clear from left to right, so the title and logo stay
        // readable over bright art.
        GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xCC000000, 0x00000000});
        shade.setCornerRadius(getCornerRadius());
        heroShade = new View(this);
        heroShade.setBackground(shade);
        // The shade covers only the left two thirds of the hero, where the text and logo sit.
        heroFrame.addView(heroShade, new FrameLayout.LayoutParams(heroWidth * 2 / 3, -1));
        heroLogo = new ImageView(this);
        heroLogo.setScaleType(ImageView.ScaleType.FIT_START);
        // The logo box is a third of the hero's width and a quarter of its height, lifted a third
        // of the hero's height from the bottom edge, above the title block.
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(heroWidth / 3, heroHeight / 4, Gravity.BOTTOM | Gravity.START);
        logoParams.setMargins(ui.scale(36), 0, 0, heroHeight / 3);
        heroFrame.addView(heroLogo, logoParams);
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        heroTitle = new TextView(this);
        ui.styleText(heroTitle, ui.boldFont, 26f, 0xFFFFFFFF);
        heroMeta = new TextView(this);
        ui.styleText(heroMeta, ui.regularFont, 14f, 0xD9FFFFFF);
        texts.addView(heroTitle);
        texts.addView(heroMeta);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(heroWidth * 3 / 5, -2, Gravity.BOTTOM | Gravity.START);
        textParams.setMargins(ui.scale(36), 0, 0, ui.scale(30));
        heroFrame.addView(texts, textParams);
        hint = new TextView(this);
        ui.styleText(hint, ui.regularFont, 12f, 0xB3FFFFFF);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END);
        hintParams.setMargins(0, 0, ui.scale(28), ui.scale(20));
        heroFrame.addView(hint, hintParams);
        // The offline card is drawn at these layout sizes, so they are given in pixels.
        ring.addView(heroFrame, new FrameLayout.LayoutParams(heroWidth, heroHeight));
        heroFrame.setOnKeyListener(new KeyNavigator(0, this));
        float radius = getCornerRadius();
        GradientDrawable ringShape = new GradientDrawable();
        ringShape.setColor(0x40000000);
        ringShape.setCornerRadius(radius + ringPad);
        // The ring's dark rounded shape, with a shadow of scale(6) around it.
        ShadowDrawable ringShadow = new ShadowDrawable(ringShape, ui.scale(6), 0);
        // The listener receives the ring, a gradient-border layer and the ring's shadow drawable,
        // and is the only handler of the hero's focus changes here.
        heroFrame.setOnFocusChangeListener(new HeroFocusListener(ring,
                new LayerDrawable(new Drawable[]{new GradientBorderDrawable(radius + ringPad, ui.scale(3))}), ringShadow, this));
        ring.setBackground(ringShadow);
        // Hidden until the first content or the offline card is shown.
        ring.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams ringParams = new FrameLayout.LayoutParams(heroWidth + 2 * ringPad, heroHeight + 2 * ringPad);
        ringParams.setMargins(heroLeft, top, 0, 0);
        root.addView(ring, ringParams);
        pulseView = new View(this);
        pulseView.setBackground(new GradientBorderDrawable(radius + ringPad, ui.scale(3)));
        pulseView.setAlpha(0f);
        // A copy of the ring's layout params, so the pulse border sits exactly over the ring.
        root.addView(pulseView, new FrameLayout.LayoutParams(ringParams));

        // Caption for the focused app or hero item.
        caption = new TextView(this);
        ui.styleText(caption, ui.mediumFont, 20f, 0xFFFFFFFF);
        caption.setSingleLine(true);
        FrameLayout.LayoutParams captionParams = new FrameLayout.LayoutParams(-1, -2);
        // Placed just below the ring: top, plus the hero height, plus the ring padding on both
        // sides, plus a gap.
        captionParams.setMargins(heroLeft, top + heroHeight + 2 * ringPad + ui.scale(14), margin, 0);
        root.addView(caption, captionParams);

        // App strip: one focusable frame; its seven slots are touch targets only. It keeps focus
        // in touch mode too, so its key handler always gets the remote's keys.
        strip = new FrameLayout(this);
        strip.setFocusable(true);
        strip.setFocusableInTouchMode(true);
        strip.setClipChildren(false);
        strip.setOnKeyListener(new KeyNavigator(1, this));
        strip.setOnFocusChangeListener(new FocusScaleListener(this, 2));
        LinearLayout slots = new LinearLayout(this);
        slots.setGravity(Gravity.CENTER);
        slots.setClipChildren(false);
        for (int i = 0; i < stripSlots.length; i++) {
            FrameLayout slot = new FrameLayout(this);
            slot.addView(new ImageView(this), new FrameLayout.LayoutParams(-1, -1));
            // Each slot is given the strip itself, which holds the centre app as its tag after
            // bindStrip.
            slot.setOnClickListener(new TileClickListener(this, strip, 0));
            // Hidden until bindStrip fills it; with fewer than seven apps the outer slots stay
            // hidden.
            slot.setVisibility(View.INVISIBLE);
            stripSlots[i] = slot;
            LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            slotParams.setMargins(ui.scale(6), 0, ui.scale(6), 0);
            slots.addView(slot, slotParams);
        }
        strip.addView(slots, new FrameLayout.LayoutParams(-1, -1));
        // The strip is a quarter taller than a tile, so the centre tile scaled by 1.12 in
        // updateStripFocus still fits inside it.
        FrameLayout.LayoutParams stripParams = new FrameLayout.LayoutParams(-1, tileHeight * 5 / 4, Gravity.BOTTOM);
        stripParams.setMargins(margin, 0, margin, ui.scale(36));
        root.addView(strip, stripParams);
    }

    /**
     * Returns the button so the caller can keep a reference, as buildScreen does for topButton.
     */
    private TextView addButton(LinearLayout bar, String label, int kind) {
        TextView button = new TextView(this);
        ui.styleText(button, ui.mediumFont, 13f, 0xFFFFFFFF);
        button.setText(label);
        button.setFocusable(true);
        button.setPadding(ui.scale(14), ui.scale(8), ui.scale(14), ui.scale(8));
        styleButton(button, 0);
        button.setOnClickListener(new ActionClickListener(new ActionTask(this, kind), 0));
        bar.addView(button, leftMargin(ui.scale(8)));
        return button;
    }

    private void styleButton(View button, int kind) {
        // The resting background is a card drawable with a shadow drawn around it.
        ShadowDrawable normal = new ShadowDrawable(ui.createCardDrawable(false), 0, 0);
        // The focused background lays a glow border over the drawable that ActionTask 2 returns;
        // FocusHighlighter switches between the two prepared drawables.
        LayerDrawable focused = new LayerDrawable(new Drawable[]{
                (Drawable) new ActionTask(this, 2).invoke(), new GlowBorderDrawable(0xFFC2185B, 1f)});
        button.setBackground(normal);
        button.setOnFocusChangeListener(new FocusHighlighter(focused, normal, this, kind));
    }

    /**
     * Wrap-content params with only a left gap, used for each item after the clock in the bar.
     */
    private static LinearLayout.LayoutParams leftMargin(int leftMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.leftMargin = leftMargin;
        return params;
    }

    public void animateScale(View view, float scale, long durationMs) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(durationMs).start();
    }

    /** 20% of the hero height, the same ratio the pre-rendered cards use. */
    public float getCornerRadius() {
        if (cornerRadius == null) {
            // Computed once by ActionTask 4 and cached in the field.
            cornerRadius = (Float) new ActionTask(this, 4).invoke();
        }
        return cornerRadius;
    }

    /** Hero card size in pixels (width, height); cards are rendered at it. */
    public kotlin.Pair<Integer, Integer> heroSize() {
        return new kotlin.Pair<>(heroWidth, heroHeight);
    }

    /** The caption line; a hero title (animate true) fades in, an app label shows at once. */
    public void showLabel(String text, boolean animate) {
        caption.setText(text);
        if (animate) {
            caption.setAlpha(0f);
            caption.animate().alpha(1f).setDuration(250L).start();
        } else {
            caption.setAlpha(1f);
        }
    }

    public void showHeroTitle(String text, boolean animate) {
        showLabel(text, animate);
    }

    public void pulseRing() {
        // Recorded before the null check, so the time of the last request is kept even when no
        // pulse view exists.
        lastPulseTime = SystemClock.uptimeMillis();
        View view = pulseView;
        if (view == null) {
            return;
        }
        // Cancelling and resetting first makes a new pulse restart from full opacity and normal
        // size, even in the middle of an earlier one.
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        // Over 900 ms the border fades out while growing to 105%.
        view.animate().alpha(0f).scaleX(1.05f).scaleY(1.05f).setDuration(900L).start();
    }

    /** A short logo screen when the TV wakes; ViewActionTask 0 takes it away. */
    public void showSplash() {
        FrameLayout splash = new FrameLayout(this);
        splash.setBackgroundColor(0xFF0B0A0D);
        View logo = new View(this);
        logo.setBackground(new CircleIconDrawable());
        splash.addView(logo, new FrameLayout.LayoutParams(ui.scale(120), ui.scale(120), Gravity.CENTER));
        root.addView(splash, new FrameLayout.LayoutParams(-1, -1));
        // The fade starts at 900 ms and ends at 1400 ms, before the view is removed at 1500 ms.
        splash.animate().alpha(0f).setStartDelay(900L).setDuration(500L).start();
        handler.postDelayed(new ViewActionTask(root, splash, 0), 1500L);
    }

    public void updateClock() {
        // DateFormat.getTimeFormat follows the device's 12/24-hour setting.
        clock.setText(DateFormat.getTimeFormat(this).format(new Date()));
    }

    public void updateNetworkLabel() {
        NetworkInfo info = null;
        try {
            // Any exception here leaves info null, so the label then reads Offline.
            info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception ignored) {
        }
        // Connected networks other than Ethernet or Wi-Fi show the generic Online label.
        String label;
        if (info == null || !info.isConnected()) {
            label = Localizer.localize("Offline", "غير متصل");
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            label = Localizer.localize("Ethernet", "إيثرنت");
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            label = Localizer.localize("Wi-Fi", "واي فاي");
        } else {
            label = Localizer.localize("Online", "متصل");
        }
        networkLabel.setText(label);
    }

    /** The tile picture, rendered once per app. */
    public Bitmap getTileBitmap(AppInfo info) {
        if (info.thumbnail == null) {
            // Rendered at the tile size in force at first use and cached on the AppInfo, so later
            // calls return the same bitmap.
            info.thumbnail = UiTheme.createTileBitmap(ui, info.icon, info.label, info.index, tileWidth, tileHeight, 0f, false, 0x60);
        }
        return info.thumbnail;
    }

    public Bitmap loadAssetBitmap(String assetName) {
        // try-with-resources closes the asset stream; a missing asset or undecodable data gives
        // null.
        try (InputStream in = getAssets().open(assetName)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public void toggleLiteMode() {
        liteMode = !liteMode;
        // Persisted first, so the recreated activity starts with the new setting.
        prefs.prefs.edit().putBoolean("lite", liteMode).apply();
        // isLowEndDevice answers from this cache first.
        UtilsKt.setLowEndDevice(liteMode);
        WallpaperUtils.showToast(this, liteMode ? Localizer.localize("Lite mode on", "الوضع الخفيف مفعّل")
                : Localizer.localize("Lite mode off", "الوضع الخفيف متوقف"), false);
        // The glow slots, decodes and animations are set up for one mode, so the screen is rebuilt.
        recreate();
    }

    // ---------------------------------------------------------------------------------------
    // Background

    /** Redraws the glow in the focused item's colour; quick focus moves draw only the last. */
    public void scheduleFocusTask(int color) {
        pendingFocus = color;
        // Posting again 120 ms after each call means three focus moves within 100 ms produce one
        // glow pass, in the last colour.
        handler.removeCallbacks(glowTask);
        handler.postDelayed(glowTask, 120L);
    }

    public void setWindowBackground(Bitmap bitmap) {
        wallpaperBitmap = bitmap;
        // The window background is replaced with the same bitmap that wallpaperBitmap now holds.
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /** Shows files/wall.jpg if there is one (cross-fading from the current picture), else the glow. */
    public void resetBackground(boolean crossfade) {
        // File.length() returns 0 for a missing file, so no file and an empty file both mean no
        // picture.
        hasWallpaper = new File(getFilesDir(), "wall.jpg").length() > 0;
        wallpaperSeq++;
        for (View view : wallpaperViews) {
            // With a picture the glow slots are hidden (GONE), leaving the window background to
            // show it.
            view.setVisibility(hasWallpaper ? View.GONE : View.VISIBLE);
        }
        if (hasWallpaper) {
            // With crossfade the picture shown now is passed along as the one to fade from;
            // otherwise null is passed.
            runAsync(new WallpaperTask(this, wallpaperSeq, crossfade ? wallpaperBitmap : null));
        } else {
            wallpaperBitmap = null;
            // The next glow pass sets the window background again.
            dimmed = false;
            scheduleFocusTask(pendingFocus);
        }
    }

    /** A darkened, blurred copy of the current background, for the picker's dialog. */
    public Drawable buildBackgroundDrawable() {
        Bitmap source = wallpaperBitmap != null ? wallpaperBitmap : wallpaperBitmaps[spareIndex];
        // Scaling down and back up with filtering is a cheap blur.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 16), Math.max(1, source.getHeight() / 16), true);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), small);
        drawable.setFilterBitmap(true);
        // SRC_ATOP with black at 0x99 alpha darkens every pixel by about 60% without changing its
        // transparency.
        drawable.setColorFilter(new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Rotation: a new picture every 20 minutes (or now when forced) while rotation is on. A
     * pre-fetched picture of the category is promoted; without one, a picture is fetched.
     */
    public void fetchWallpaper(boolean force) {
        // Nothing happens while rotation is off or a fetch is already running.
        if (!prefs.isWallRotate() || loading) {
            return;
        }
        // 20 * 60 * 1000 = 1,200,000 ms since the last stored picture; a missing "wallAt" reads as
        // 0, so the first check always passes.
        if (!force && System.currentTimeMillis() - prefs.prefs.getLong("wallAt", 0L) < 20 * 60 * 1000L) {
            return;
        }
        loading = true;
        int category = prefs.getWallCategory();
        // Pre-fetched files of the current category are used first; a download starts only when
        // there are none.
        if (!WallpaperUtils.existingWallpaperFiles(this, category).isEmpty()) {
            runAsync(new WallpaperTask2(this, category, 0));
        } else {
            kotlin.Pair<Integer, Integer> size = WallpaperUtils.computeTargetSize(ui, liteMode);
            // The target size depends on the lite flag, and force is passed so the loader can
            // report a failure the user asked for.
            runAsync(new WallpaperLoader(WallpaperUtils.categoriesFor(category), size.getFirst(), this, size.getSecond(), force));
        }
    }

    /** Fills the category's pool of five pre-fetched pictures, one per call; failures wait 15 min. */
    public void maybeFetchFeatured() {
        if (!prefs.isWallRotate() || pendingLoad) {
            return;
        }
        // With the stamp set at 10:00, calls are ignored until 10:15, whether or not the earlier
        // fetch succeeded.
        if (lastFetchTime != 0 && System.currentTimeMillis() - lastFetchTime < 15 * 60 * 1000L) {
            return;
        }
        int category = prefs.getWallCategory();
        // Five or more pictures of this category already on disk is a full pool, so no fetch
        // starts.
        if (WallpaperUtils.existingWallpaperFiles(this, category).size() >= 5) {
            return;
        }
        pendingLoad = true;
        // Stamped before the worker starts, which is how a failed fetch also waits the full 15
        // minutes.
        lastFetchTime = System.currentTimeMillis();
        kotlin.Pair<Integer, Integer> size = WallpaperUtils.computeTargetSize(ui, liteMode);
        runAsync(new WallpaperLoadTask(category, size.getFirst(), this, size.getSecond()));
    }

    /** The lazily built wallpaper picker (kept for the activity's life). */
    public WallpaperPicker getPermissionDialog() {
        if (picker == null) {
            picker = (WallpaperPicker) new ActionTask(this, 1).invoke();
        }
        return picker;
    }

    /** A directly fetched wall.jpg (WallpaperLoader) is shown here; notify reports a failure. */
    public static void onPicturesFetched(MainActivity activity, kotlin.jvm.internal.Ref.BooleanRef written, boolean notify) {
        // Cleared on every outcome, so fetchWallpaper can run again.
        activity.loading = false;
        if (written.element) {
            // The time is stored only when a picture was written, so a failure does not hold back
            // the next try.
            activity.prefs.prefs.edit().putLong("wallAt", System.currentTimeMillis()).apply();
            activity.resetBackground(true);
        } else if (notify) {
            WallpaperUtils.showToast(activity, Localizer.localize("Could not load a wallpaper. Try again later.",
                    "تعذّر تحميل خلفية. حاول لاحقاً."), false);
        }
        // Runs a follow-up task 4 s later, whether the fetch succeeded or not.
        activity.handler.postDelayed(new MainActivityTask(activity, 10), 4000L);
    }

    // ---------------------------------------------------------------------------------------
    // Hero

    /** Merges the stores' rows rank by rank (item 0 of each row, then item 1, ...), once per id. */
    public static ArrayList<ContentItem> interleaveRows(List<? extends List<ContentItem>> rows) {
        ArrayList<ContentItem> merged = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        int longest = 0;
        for (List<ContentItem> row : rows) {
            // The longest row sets how many ranks are visited; shorter rows are skipped once they
            // run out.
            longest = Math.max(longest, row.size());
        }
        for (int rank = 0; rank < longest; rank++) {
            for (List<ContentItem> row : rows) {
                // Set.add returns false for an id already taken, so a repeat at a later rank or in
                // a later row is dropped: rows [A,B,C] and [D,A] give [A,D,B,C].
                if (rank < row.size() && seen.add(row.get(rank).id)) {
                    merged.add(row.get(rank));
                }
            }
        }
        return merged;
    }

    /** Runs a job on a background thread at background priority; failures are logged. */
    public static void runAsync(kotlin.jvm.functions.Function0 task) {
        // Each call starts a new thread; there is no pool or queue.
        new Thread(new BackgroundTask(0, task)).start();
    }

    /** A new playlist; the shown item stays current when it is still in it. */
    public void setHeroItems(ArrayList<ContentItem> items) {
        // The old index can be past the end of the old list, so the bound is checked before
        // reading.
        ContentItem current = heroIndex < heroItems.size() ? heroItems.get(heroIndex) : null;
        int index = 0;
        // For example, with b shown from [a,b,c], the new list [x,b] keeps b current at index 1;
        // if b is gone, index 0 is used.
        for (int i = 0; current != null && i < items.size(); i++) {
            if (items.get(i).id.equals(current.id)) {
                index = i;
                break;
            }
        }
        heroItems = items;
        heroIndex = index;
        // An empty list is stored with index 0 and leaves the hero as it was.
        if (items.isEmpty()) {
            return;
        }
        hero.setVisibility(View.VISIBLE);
        // Only the current item is prepared here; advanceHero prepares the one after it.
        runAsync(new AppSelectTask(this, items.get(index), 0));
        revealHero();
    }

    /** Renders the item's card at the hero size with its store (worker thread). */
    public void prepareSlide(ContentItem item) {
        ThumbnailLoader store = slideCache.get(item.id);
        if (store != null) {
            // The card is drawn at the hero's pixel size and corner radius, the same figures
            // heroSize and getCornerRadius hand out.
            store.drawItem(item, heroWidth, heroHeight, getCornerRadius());
        }
    }

    /** Uploads a pre-rendered next slide's bitmaps ahead of its turn. */
    public void prepareBitmaps(ContentItem item) {
        if (item.bitmap != null) {
            // prepareToDraw lets the platform start uploading the bitmap for drawing before it is
            // needed.
            item.bitmap.prepareToDraw();
        }
        if (item.logoBitmap != null) {
            item.logoBitmap.prepareToDraw();
        }
    }

    public void bindHero(ContentItem item) {
        heroImage.setImageBitmap(item.bitmap);
        // Weather and match cards carry their own text.
        boolean card = "weather".equals(item.kind) || "match".equals(item.kind);
        // The shade is hidden for weather and match cards.
        heroShade.setVisibility(card ? View.GONE : View.VISIBLE);
        heroLogo.setImageBitmap(item.logoBitmap);
        heroLogo.setVisibility(!card && item.logoBitmap != null ? View.VISIBLE : View.GONE);
        // The title text is cleared when a logo is shown, and also for weather and match cards.
        heroTitle.setText(card || item.logoBitmap != null ? "" : item.title);
        heroMeta.setText(card ? "" : item.subtitle);
        updateHeroHint(item);
        if (hero.hasFocus()) {
            // The caption follows the hero only while it has focus; an item without a title shows
            // the hero_title string.
            showHeroTitle(item.title != null ? item.title : getString(R.string.hero_title), true);
        }
        // A thunderstorm (codes 95-99, as WeatherRenderer reads them) flickers the hero.
        boolean storm = false;
        if ("weather".equals(item.kind)) {
            try {
                // The weather subtitle is read as JSON; a subtitle that does not parse throws, is
                // ignored, and counts as no storm.
                int code = new JSONObject(item.subtitle).optInt("code");
                // Codes 95 to 99 count: 96 starts a storm, 94 and 100 do not.
                storm = code >= 95 && code < 100;
            } catch (Exception ignored) {
            }
        }
        // A run of storm items posts the ticker once, on the first item; stormActive stays true
        // until a non-storm item is bound.
        boolean starts = storm && !stormActive;
        stormActive = storm;
        if (starts) {
            handler.postDelayed(new ActivityTicker(this, 0), 2000L);
        }
    }

    public void advanceHero(int step) {
        int size = heroItems.size();
        if (size == 0) {
            return;
        }
        // floorMod wraps both ways: with 5 items, index 0 and step -1 give 4; index 4 and step +1
        // give 0.
        heroIndex = Math.floorMod(heroIndex + step, size);
        runAsync(new AppSelectTask(this, heroItems.get(heroIndex), 0));
        // The following slide is rendered ahead so its turn shows at once.
        runAsync(new AppSelectTask(this, heroItems.get(Math.floorMod(heroIndex + step, size)), 1));
    }

    public void revealHero() {
        heroRing.setVisibility(View.VISIBLE);
        if (!heroRevealed) {
            heroRevealed = true;
            heroRing.setAlpha(0f);
            heroRing.animate().alpha(1f).setDuration(400L).start();
        }
    }

    /** The hero's key hint, shown while the hero has focus. */
    public void updateHeroHint(ContentItem item) {
        // The hint is blank when no item is given or the hero lacks focus.
        if (item == null || !hero.hasFocus()) {
            hint.setText("");
        } else if (item.link.length() > 0) {
            hint.setText(Localizer.localize("◀ ▶   OK to open", "◀ ▶   OK للفتح"));
        } else {
            hint.setText("◀ ▶");
        }
    }

    /**
     * The item's link lists targets separated by '|': "ys:" searches the TV YouTube app, "ysany:"
     * opens the search in any app that handles it, "web:" opens a page. The first that some app
     * handles wins.
     */
    public Intent buildLaunchIntent(ContentItem item) {
        for (String target : item.link.split("\\|")) {
            int colon = target.indexOf(':');
            // A target without a colon is skipped, as is any scheme other than the three handled.
            if (colon < 0) {
                continue;
            }
            String scheme = target.substring(0, colon);
            // Everything after the first colon is the value, so a "web:" target keeps the colon
            // inside its URL.
            String value = target.substring(colon + 1);
            Intent intent = null;
            if (scheme.equals("ys")) {
                intent = new Intent(Intent.ACTION_SEARCH).setPackage("com.google.android.youtube.tv").putExtra("query", value);
            } else if (scheme.equals("ysany")) {
                // The query is URI-encoded before it is placed in the URL.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(value)));
            } else if (scheme.equals("web")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            }
            // resolveActivity returns null when no installed activity handles the intent, and then
            // the next target is tried.
            if (intent != null && getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        // Null means no target of the link can be opened.
        return null;
    }

    public void startSafely(Intent intent) {
        try {
            // NEW_TASK is added to every intent started here; a start that throws is logged and
            // skipped.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Log.w("ZalleTia", "start: " + e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Apps

    /** Asks for an app-list rebuild; one loader thread serves all requests made while it runs. */
    public void startRefresh() {
        // Set even when a loader is already running, so a request made during a load is not lost.
        refreshRequested = true;
        if (!refreshRunning) {
            // refreshRunning is set before the thread starts, so a second call right after only
            // raises refreshRequested.
            refreshRunning = true;
            new Thread(new MainActivityTask(this, 2)).start();
        }
    }

    /** The launchable apps, one per package, a TV (leanback) entry preferred (worker thread). */
    public ArrayList<AppInfo> loadLaunchableApps() {
        PackageManager manager = getPackageManager();
        LinkedHashMap<String, AppEntry> byPackage = new LinkedHashMap<>();
        // The leanback query runs first with true, then the normal launcher query with false; the
        // map is keyed by package and keeps insertion order.
        AppUtils.addApps(this, byPackage, manager, manager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), 0), true);
        AppUtils.addApps(this, byPackage, manager, manager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0), false);
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (AppEntry entry : byPackage.values()) {
            // Entries that AppUtils.isAppDrawer matches by class name are left out of the list.
            if (AppUtils.isAppDrawer(entry.component.getClassName())) {
                continue;
            }
            Drawable icon = AppUtils.loadIcon(this, entry);
            // The average icon colour is passed into each new AppInfo.
            apps.add(new AppInfo(entry, icon, iconColor(icon), entry.label, 0L));
        }
        return apps;
    }

    /** The icon's average colour, the tile's glow colour. */
    private static int iconColor(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Drawable.ConstantState state = icon.getConstantState();
        // Drawing a mutated copy from the constant state keeps setBounds from changing the bounds
        // of the icon held elsewhere.
        Drawable copy = state != null ? state.newDrawable().mutate() : icon;
        copy.setBounds(0, 0, 16, 16);
        copy.draw(new Canvas(bitmap));
        // Filtered scaling of 16x16 down to 1x1 blends the pixels into one colour.
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        // The alpha byte is forced to 0xFF, so icons with transparent areas still give an opaque
        // colour.
        int color = pixel.getPixel(0, 0) | 0xFF000000;
        // Both temporary bitmaps are recycled; only the colour int leaves the method.
        bitmap.recycle();
        pixel.recycle();
        return color;
    }

    /** Turns the carousel one app left (-1) or right (+1), wrapping at the ends. */
    public void rotateStrip(int direction) {
        int count = visibleApps.size();
        if (count == 0) {
            return;
        }
        // With 5 apps, centre 4 turning right gives 0, and centre 0 turning left gives 4.
        stripCentre = Math.floorMod(stripCentre + direction, count);
        bindStrip();
    }

    /** Rebinds the strip from visibleApps, centred on the given package when it is there. */
    public void refreshStrip(String packageToCentre) {
        int found = -1;
        for (int i = 0; packageToCentre != null && i < visibleApps.size(); i++) {
            if (visibleApps.get(i).app.pkg.equals(packageToCentre)) {
                found = i;
                break;
            }
        }
        // A package that is not found keeps the old centre clamped to the list; an empty list
        // gives 0, because max(0, min(c, -1)) is 0.
        stripCentre = found >= 0 ? found : Math.max(0, Math.min(stripCentre, visibleApps.size() - 1));
        bindStrip();
    }

    /**
     * Slot 3 shows the centre app and is the strip's tag; the others its neighbours, wrapping
     * round like the rotation. With fewer than seven apps each app shows once.
     */
    private void bindStrip() {
        int count = visibleApps.size();
        for (int i = 0; i < stripSlots.length; i++) {
            int offset = i - 3;
            FrameLayout slot = stripSlots[i];
            ImageView image = (ImageView) slot.getChildAt(0);
            // The allowed offsets are -(count - 1) / 2 to count / 2: 7 apps give -3..3, 4 apps
            // give -1..2 (slots 2-5), 2 apps give 0..1, 1 app gives only slot 3.
            if (count > 0 && offset >= -(count - 1) / 2 && offset <= count / 2) {
                // floorMod wraps round the list, so with centre 0 of 7 the slot at offset -1 shows
                // app 6.
                AppInfo app = visibleApps.get(Math.floorMod(stripCentre + offset, count));
                image.setImageBitmap(getTileBitmap(app));
                slot.setContentDescription(app.label);
                slot.setVisibility(View.VISIBLE);
            } else {
                image.setImageDrawable(null);
                slot.setContentDescription(null);
                slot.setVisibility(View.INVISIBLE);
            }
        }
        // Click listeners and updateStripFocus read the centre app from this tag; it is null when
        // no app is visible.
        strip.setTag(visibleApps.isEmpty() ? null : visibleApps.get(stripCentre));
        updateStripFocus();
    }

    /**
     * Styles the slots for the strip's focus: the focused centre tile grows and is framed (amber
     * while an app is being moved), its neighbours dim; the label and glow follow the centre app.
     */
    public void updateStripFocus() {
        boolean focused = strip.hasFocus();
        for (int i = 0; i < stripSlots.length; i++) {
            FrameLayout slot = stripSlots[i];
            boolean centre = i == 3 && focused;
            // Only slot 3 grows, and only while the strip has focus; the rest return to normal
            // size.
            animateScale(slot, centre ? 1.12f : 1f, 120L);
            // While focused, the six outer slots drop to 70% opacity; unfocused, every slot is
            // fully opaque.
            slot.setAlpha(focused && i != 3 ? 0.7f : 1f);
            slot.setForeground(!centre ? null : moveTarget != null
                    ? new GlowBorderDrawable(0xFFFFBE3C, 1f)
                    : new RoundRectOutlineDrawable(0.2f * tileHeight, ui.scale(1), ui.scale(1.2f)));
        }
        Object tag = strip.getTag();
        // The caption and glow are updated only while the strip has focus, so a rebind in the
        // background leaves them alone.
        if (focused && tag instanceof AppInfo) {
            showLabel(((AppInfo) tag).label, false);
            scheduleFocusTask(((AppInfo) tag).index);
        }
    }

    /** Keeps the strip's order (after a move) as the saved app order. */
    public void saveFavorites() {
        ArrayList<String> order = new ArrayList<>();
        for (AppInfo app : visibleApps) {
            // The saved order is the packages of visibleApps in their present order, then
            // prefsDirty is cleared.
            order.add(app.app.pkg);
        }
        prefs.setAppOrder(order);
        prefsDirty = false;
    }

    /** Three favourite slots ("fav0".."fav2", by default the streaming apps), rebuilt from prefs. */
    public void rebuildFavorites() {
        ArrayList<String> slots = new ArrayList<>();
        // The number of favourite slots follows the size of Defaults.streamingApps; slot i
        // defaults to its entry.
        for (int i = 0; i < Defaults.streamingApps.size(); i++) {
            slots.add(prefs.prefs.getString("fav" + i, Defaults.streamingApps.get(i)));
        }
        favoriteSlots = slots;
        favColumn.removeAllViews();
        for (int i = 0; i < slots.size(); i++) {
            AppInfo app = null;
            // Looked up in allApps, not visibleApps; the loop keeps the last entry whose package
            // matches.
            for (AppInfo candidate : allApps) {
                if (candidate.app.pkg.equals(slots.get(i))) {
                    app = candidate;
                }
            }
            FrameLayout tile = new FrameLayout(this);
            tile.setFocusable(true);
            tile.setOnLongClickListener(new LongPressListener(this, i));
            // One picker task per slot, shared by the key listener on both a filled tile and an
            // empty one.
            WallpaperTask2 pick = new WallpaperTask2(this, i, 1);
            if (app != null) {
                ImageView image = new ImageView(this);
                image.setImageBitmap(getTileBitmap(app));
                tile.addView(image, new FrameLayout.LayoutParams(-1, -1));
                tile.setContentDescription(app.label);
                tile.setOnClickListener(new TileClickListener(this, app, 1));
                tile.setOnFocusChangeListener(new FocusHighlightListener(tile, tileHeight, this, app));
                // A filled tile's key listener receives the picker task and an app callback.
                tile.setOnKeyListener(new RemoteKeyListener(pick, this, new ActionCallback(this, app, 1)));
            } else {
                // An empty or uninstalled slot offers the picker.
                TextView add = new TextView(this);
                ui.styleText(add, ui.mediumFont, 16f, 0xFFFFFFFF);
                add.setGravity(Gravity.CENTER);
                add.setText(Localizer.localize("+ Add", "+ إضافة"));
                tile.addView(add, new FrameLayout.LayoutParams(-1, -1));
                tile.setBackground(ui.createCardDrawable(false));
                // An effectively final copy of the loop index for the lambda to capture.
                int slot = i;
                tile.setOnClickListener(v -> showFavoritePicker(slot));
                tile.setOnFocusChangeListener(new FocusScaleListener(this, 0));
                // An empty tile passes the picker task in both of the listener's roles.
                tile.setOnKeyListener(new RemoteKeyListener(pick, this, pick));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            params.bottomMargin = ui.scale(14);
            favColumn.addView(tile, params);
        }
    }

    public void launchApp(AppEntry entry) {
        // The category matches the query that found the entry; RESET_TASK_IF_NEEDED is added to
        // the start.
        startSafely(new Intent(Intent.ACTION_MAIN)
                .addCategory(entry.tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                .setComponent(entry.component)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
    }

    // ---------------------------------------------------------------------------------------
    // Dialogs

    private Dialog newDialog(LinearLayout list, String title) {
        // A full-screen translucent dialog, so the dimmed home screen stays visible behind it.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        FrameLayout frame = new FrameLayout(this);
        // Black at 0xD9 alpha, about 85% opaque.
        frame.setBackgroundColor(0xD90B0A0D);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER_HORIZONTAL);
        list.setPadding(ui.scale(24), ui.scale(24), ui.scale(24), ui.scale(24));
        list.setClipChildren(false);
        TextView heading = new TextView(this);
        ui.styleText(heading, ui.mediumFont, 28f, 0xFFFFFFFF);
        heading.setText(title);
        list.addView(heading, new LinearLayout.LayoutParams(-2, -2));
        ScrollView scroll = new ScrollView(this);
        scroll.setClipChildren(false);
        // The list, heading first, is wrapped in a ScrollView, so long lists scroll instead of
        // being cut off.
        scroll.addView(list);
        frame.addView(scroll, new FrameLayout.LayoutParams(-2, -1, Gravity.CENTER_HORIZONTAL));
        dialog.setContentView(frame);
        return dialog;
    }

    private TextView addRow(LinearLayout list, String text, View.OnClickListener click) {
        TextView row = new TextView(this);
        ui.styleText(row, ui.mediumFont, 18f, 0xFFFFFFFF);
        row.setText(text);
        row.setFocusable(true);
        row.setPadding(ui.scale(28), ui.scale(12), ui.scale(28), ui.scale(12));
        row.setBackground(ui.createCardDrawable(false));
        row.setOnFocusChangeListener(new FocusScaleListener(this, 0));
        row.setOnClickListener(click);
        // Rows have a fixed scaled width of 360, so every label sits on a card of the same size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ui.scale(360), -2);
        params.topMargin = ui.scale(12);
        list.addView(row, params);
        return row;
    }

    /** The app's menu: move, to the front or back to its place, hide or unhide, info, uninstall. */
    public void showAppMenu(AppInfo tile) {
        String pkg = tile.app.pkg;
        boolean hidden = prefs.getHiddenApps().contains(pkg);
        ArrayList order = prefs.getAppOrder();
        // An app already at the front is offered its default place instead.
        boolean atFront = !order.isEmpty() && pkg.equals(order.get(0));
        LinearLayout list = new LinearLayout(this);
        Dialog dialog = newDialog(list, tile.label);
        String[] rows = {
                Localizer.localize("Move", "نقل"),
                atFront ? Localizer.localize("Back to its place", "إلى مكانه") : Localizer.localize("Move to front", "إلى البداية"),
                hidden ? Localizer.localize("Unhide", "إظهار") : Localizer.localize("Hide", "إخفاء"),
                Localizer.localize("App info", "معلومات التطبيق"),
                Localizer.localize("Uninstall", "إلغاء التثبيت")};
        View first = null;
        for (int row = 0; row < rows.length; row++) {
            // Each row's position, 0 to 4, goes to the listener with one shared MenuActionHandler,
            // which keeps hidden and atFront as they were when the menu opened.
            View view = addRow(list, rows[row], new DismissThenCallbackListener(dialog,
                    new MenuActionHandler(this, hidden, tile, pkg, atFront), row));
            first = first == null ? view : first;
        }
        dialog.setOnDismissListener(new DismissClearListener(this, dialog));
        // Kept so onDestroy can dismiss it; the dismiss listener is given this activity and the
        // dialog.
        menuDialog = dialog;
        dialog.show();
        // With five rows, first is always set here.
        first.requestFocus();
    }

    /** After a hide or unhide closed the menu, focus returns to the rebuilt strip. */
    public void runScheduledRefresh() {
        // Moves focus to the strip and restyles it, so the centre tile is framed and the caption
        // shows its app.
        strip.requestFocus();
        updateStripFocus();
    }

    /** Picks the app for favourite slot `slot` from the visible apps. */
    public void showFavoritePicker(int slot) {
        // A copy, so the row index given to each listener still points at the same app if
        // visibleApps is replaced while the dialog is open.
        ArrayList<AppInfo> apps = new ArrayList<>(visibleApps);
        LinearLayout list = new LinearLayout(this);
        Dialog dialog = newDialog(list, Localizer.localize("Choose a favourite", "اختر مفضّلاً"));
        View first = null;
        for (int i = 0; i < apps.size(); i++) {
            View view = addRow(list, apps.get(i).label, new DismissThenCallbackListener(dialog, new WallpaperTask(this, apps, slot), i));
            first = first == null ? view : first;
        }
        dialog.show();
        // With no visible apps the dialog shows only its heading and nothing takes focus.
        if (first != null) {
            first.requestFocus();
        }
    }

    /** All apps, hidden ones dimmed, six to a row; a held OK or long press opens the app menu. */
    public void showAllApps() {
        LinearLayout list = new LinearLayout(this);
        Dialog dialog = newDialog(list, Localizer.localize("All apps", "كل التطبيقات"));
        Set<String> hidden = prefs.getHiddenApps();
        LinearLayout row = null;
        View first = null;
        for (int i = 0; i < allApps.size(); i++) {
            AppInfo app = allApps.get(i);
            // A new row starts at every sixth app: 14 apps give rows of 6, 6 and 2; the first pass
            // creates row, so row is never null below.
            if (i % 6 == 0) {
                row = new LinearLayout(this);
                row.setClipChildren(false);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
                rowParams.topMargin = ui.scale(16);
                list.addView(row, rowParams);
            }
            FrameLayout tile = new FrameLayout(this);
            ImageView image = new ImageView(this);
            image.setImageBitmap(getTileBitmap(app));
            tile.addView(image, new FrameLayout.LayoutParams(-1, -1));
            tile.setContentDescription(app.label);
            tile.setFocusable(true);
            // Hidden apps are drawn at 45% opacity; they can still be focused and opened.
            tile.setAlpha(hidden.contains(app.app.pkg) ? 0.45f : 1f);
            tile.setOnClickListener(new TvInputClickListener(dialog, this, app, 1));
            tile.setOnLongClickListener(new ItemLongClickListener(this, app));
            // The key listener gets an app callback and an action that dismisses the dialog and
            // applies to this app.
            tile.setOnKeyListener(new RemoteKeyListener(new ActionCallback(this, app, 0), this, new DismissApplyAction(dialog, this, app)));
            tile.setOnFocusChangeListener(new TileFocusListener(
                    new RoundRectOutlineDrawable(0.2f * tileHeight, ui.scale(1), ui.scale(1.2f)), new ColorDrawable(0), this, hidden, app));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            // No left gap for the first tile of a row, so the rows line up on the left.
            params.leftMargin = i % 6 == 0 ? 0 : ui.scale(16);
            row.addView(tile, params);
            first = first == null ? tile : first;
        }
        dialog.show();
        if (first != null) {
            first.requestFocus();
        }
    }
}
