package com.zalletia.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.installer.MainTask;
import app.installer.CallbackTask;
import app.installer.PortProbe;
import app.installer.SelectionTask;
import app.installer.BooleanCallbackTask;
import app.installer.InstallTask;
import app.installer.DismissClickListener;
import app.installer.ActionClickListener;
import app.installer.DispatchClickListener;
import app.installer.DeviceListRunnable;
import app.installer.FocusScaleListener;
import app.installer.SettingsLauncher;
import app.installer.OperationMode;
import app.installer.IconDrawable;
import app.installer.RoundOutlineProvider;
import app.installer.SlidingBitmapView;
import app.installer.InstallException;
import app.installer.TvAdbConnectionManager;
import app.installer.ProgressRingView;
import app.installer.PulseLogoView;
import app.installer.AdbKeyStore;
import app.installer.ButtonDrawables;
import app.installer.GradientBackgroundDrawable;
import app.installer.ApkCopyException;
import app.installer.LauncherSwitcher;
import app.installer.Edition;
import app.installer.ActionMapper;
import app.installer.HostCandidate;
import app.installer.DeviceInfo;
import app.installer.AdbServiceDiscovery;
import app.installer.FoundService;
import app.installer.CardDrawable;
import app.installer.ColoredTextView;
import app.installer.InstallStep;
import app.installer.InstallStarter;
import app.installer.ProgressUpdater;
import app.installer.ActionTask;
import app.installer.ProgressTask;
import app.installer.TextUpdater;
import app.installer.BackgroundJob;
import app.installer.OpenAkCodeListener;
import app.installer.UiRunnable;

import compat.ShadowCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class MainActivity extends Activity {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public OperationMode mode = OperationMode.INSTALL;
    public FrameLayout rootLayout;
    public LinearLayout contentLayout;
    public boolean exitOnBack = true;
    public AdbServiceDiscovery currentTask;
    public final LinkedHashMap entries = new LinkedHashMap();
    public TextView statusText;
    public TvAdbConnectionManager adbConnection;
    public FoundService lastConfig;
    public boolean awaitingSettings;
    public boolean pendingSettingsCheck;
    // Cleared by ScreenTask's welcome screen before it is drawn.
    public boolean tvConnected;
    public Typeface regularFont;
    public Typeface mediumFont;

    public final Lazy<Object> largeScreenFlag = LazyKt.lazy(new InstallStep(this, 10));

    public final Lazy<Object> qrBitmap = LazyKt.lazy(new InstallStep(this, 11));

    public final GradientBackgroundDrawable backgroundDrawable = new GradientBackgroundDrawable();

    public final String payBaseUrl = "https://pay.example";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or unreadable font asset falls back to the default typeface. Screens never get
        // a null typeface.
        try {
            this.regularFont = Typeface.createFromAsset(this.getAssets(), "ak_reg.ttf");
        } catch (Exception exception) {
            this.regularFont = Typeface.DEFAULT;
        }
        try {
            this.mediumFont = Typeface.createFromAsset(this.getAssets(), "ak_med.ttf");
        } catch (Exception exception) {
            this.mediumFont = Typeface.DEFAULT;
        }

        // An animator duration scale of 0, meaning animations turned off in developer settings,
        // disables the button animations.
        ButtonDrawables.animationEnabled = Settings.Global.getFloat(this.getContentResolver(), "animator_duration_scale", 1.0f) > 0.0f;
        FrameLayout root = new FrameLayout(this);
        root.setBackground(this.backgroundDrawable);
        this.rootLayout = root;
        this.setContentView(root);

        // A restore intent picks its own first screen, and home is shown only otherwise.
        if (!this.handleIntent(this.getIntent())) {
            this.showHome();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent. When it carries no restore
        // flag, the current screen stays as it is.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

    public final boolean handleIntent(Intent intent) {
        // The extra is removed once handled. The same intent, if seen again, then leads to the
        // normal home screen instead of a second restore.
        if (intent != null && intent.getBooleanExtra("restore", false)) {
            intent.removeExtra("restore");
            this.mode = OperationMode.RESTORE;
            if (this.isLargeScreen()) {
                this.startPairing();
            } else {
                this.showMainScreen();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        // Discovery is stopped before the executor is shut down.
        if (this.currentTask != null) {
            this.currentTask.stop();
        }
        // This is queued before shutdown. shutdown still runs tasks already submitted, so it runs
        // after any job still pending and no later task can follow it.
        this.executor.execute(new PortProbe(this, 1));
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.backgroundDrawable.getClass();
        // This only acts when the setup checklist was the last screen shown. Both settings must
        // read as enabled, and the user must have been sent to settings first; only then does
        // pairing start. Otherwise the checklist is rebuilt to show the current state.
        if (this.isLargeScreen() && this.pendingSettingsCheck) {
            if (this.awaitingSettings && this.isSettingEnabled("development_settings_enabled") && this.isSettingEnabled("adb_enabled")) {
                this.awaitingSettings = false;
                this.pendingSettingsCheck = false;
                this.startPairing();
            } else {
                this.showSetupChecklist();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.backgroundDrawable.getClass();
    }

    @Override
    public final void onBackPressed() {
        // exitOnBack is set by every showScreen call. Only home screens pass true; on any other
        // screen, back returns home.
        if (this.exitOnBack) {
            super.onBackPressed();
        } else {
            this.showHome();
        }
    }

    /**
     * This runs before onCreate, so the preferences are read through the base context.
     */
    @Override
    public final void attachBaseContext(Context base) {
        SharedPreferences preferences = base.getSharedPreferences("installer", 0);
        String language = "";
        String stored = preferences.getString("lang", "");
        if (stored != null) {
            language = stored;
        }
        // An empty or missing "lang" keeps the system locale. Any other value overrides the locale
        // for this activity's resources.
        if (language.length() == 0) {
            super.attachBaseContext(base);
            return;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    public final void showHome() {
        if (this.currentTask != null) {
            this.currentTask.stop();
        }
        this.currentTask = null;
        if (this.isLargeScreen()) {
            SlidingBitmapView img = this.createBodyText(46);
            TextView title = new ColoredTextView(this, true);
            title.setText(this.getString(R.string.home_title));
            title.setTypeface(this.mediumFont);
            title.setTextSize(2, 34.0f);
            // Negative letter spacing is skipped for Arabic, where it would push joined letters
            // together.
            if (!this.isArabic()) {
                title.setLetterSpacing(-0.02f);
            }
            MainActivity.applyPadding(this, title, 18, 0, 2);
            ColoredTextView desc = this.openDescription(this.getString(R.string.home_sub_tv));
            TextView status = this.createText(this.getString(R.string.home_status_tv), 16.0f, -1107296257, this.regularFont);
            status.setPadding(0, this.dp(2), 0, this.dp(6));
            LinearLayout chips = this.createStatusChips(
                    new Pair(this.getString(R.string.chip_remote), -14245509),
                    new Pair(this.getString(R.string.chip_adb), -10830081),
                    new Pair(this.getString(R.string.chip_play), -17858));
            View spacer = this.createSpacer(10);
            LinearLayout playAction = this.createActionRow(2531707, "\u25b6", this.getString(R.string.tv_install_title), this.getString(R.string.tv_install_desc), new InstallStep(this, 14));
            LinearLayout restoreAction = this.createActionRow(16747099, "\u21ba", this.getString(R.string.btn_restore), this.getString(R.string.home_restore_desc), new InstallStep(this, 16));
            View spacer2 = this.createSpacer(10);
            TextView setupLink = this.createTextLink(this.getString(R.string.link_setup), new InstallStep(this, 17));
            this.showScreen(true, img, title, desc, status, chips, spacer, playAction, restoreAction, spacer2, setupLink);
            return;
        }
        SlidingBitmapView img = this.createBodyText(46);
        img.setAtStart(true);
        TextView title = new ColoredTextView(this, true);
        title.setText(this.getString(R.string.home_title));
        title.setTypeface(this.mediumFont);
        title.setTextSize(2, 34.0f);
        if (!this.isArabic()) {
            title.setLetterSpacing(-0.02f);
        }
        MainActivity.applyPadding(this, title, 18, 0, 2);
        ColoredTextView desc = this.openDescription(this.getString(R.string.home_sub_phone));
        TextView status = this.createText(this.getString(R.string.home_status_phone), 16.0f, -1107296257, this.regularFont);
        status.setPadding(0, this.dp(2), 0, this.dp(6));
        LinearLayout chips = this.createStatusChips(
                new Pair(this.getString(R.string.chip_online), -13903509),
                new Pair(this.getString(R.string.chip_searching), -604976));
        View spacer = this.createSpacer(14);
        TextView primary = this.createButton(this.getString(R.string.btn_install), true, new InstallStep(this, 15));
        TextView secondary = this.createButton(this.getString(R.string.btn_restore), false, new InstallStep(this, 18));
        LinearLayout checkList = this.buildIconButton(this.getString(R.string.btn_checklist), false, new InstallStep(this, 23));
        View spacer2 = this.createSpacer(18);
        TextView guide = this.createButton("\ud83d\udcd6  " + this.getString(R.string.btn_guide), false, new InstallStep(this, 25));
        TextView setupLink = this.createTextLink(this.getString(R.string.link_setup), new InstallStep(this, 29));
        this.showScreen(true, img, title, desc, status, chips, spacer, primary, secondary, checkList, spacer2, guide, setupLink);
    }

    public final void showMainScreen() {
        // The entries from a previous scan are dropped before a new one starts.
        this.entries.clear();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(1);
        // This is assigned before showScreen so the list is kept as this screen's contentLayout.
        this.contentLayout = list;

        this.statusText = this.createText(this.getString(R.string.status_searching), 15.0f, -1107296257, this.regularFont);
        ProgressBar loadingBar = new ProgressBar(this);
        loadingBar.setIndeterminate(true);
        loadingBar.setIndeterminateTintList(ColorStateList.valueOf(-6679472));
        LinearLayout statusRow = new LinearLayout(this);
        statusRow.setOrientation(0);
        statusRow.setGravity(16);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(this.dp(28), this.dp(28));
        barLp.setMarginEnd(this.dp(12));
        statusRow.addView(loadingBar, barLp);
        statusRow.addView(this.statusText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        statusRow.setPadding(0, 0, 0, this.dp(12));

        TextView retry = this.createText(this.getString(R.string.S_retry), 15.0f, -1, this.mediumFont);
        retry.setGravity(17);
        retry.setPadding(this.dp(26), this.dp(11), this.dp(26), this.dp(11));
        retry.setBackground(AdbKeyStore.createTileDrawable(this.dp(100), this.getDensity(), false));
        retry.setClickable(true);
        retry.setFocusable(true);
        retry.setOnClickListener(new DispatchClickListener(new InstallStep(this, 7), 0));
        LinearLayout.LayoutParams retryLp = new LinearLayout.LayoutParams(-2, -2);
        retryLp.gravity = 1;
        retry.setLayoutParams(retryLp);
        this.applyFocusRing(retry, this.dp(100));
        retry.setVisibility(8);

        PulseLogoView pulseView = new PulseLogoView(this, (Bitmap) this.qrBitmap.getValue());
        pulseView.setLayoutParams(new LinearLayout.LayoutParams(-1, this.dp(190)));

        EditText codeField = this.createInput(3, this.getString(R.string.code_hint));
        String actionText = this.getString(this.mode == OperationMode.INSTALL ? R.string.btn_install : R.string.btn_restore);
        TextView actionLabel = this.createHeading(actionText);
        LinearLayout container = this.contentLayout;
        View endSpacer = this.createSpacer(10);
        TextView manualLink = this.createText(this.getString(R.string.S_manual_link), 14.0f, -1107296257, this.regularFont);
        TextView connectButton = this.createButton(this.getString(R.string.S_connect), true, new CallbackTask(codeField, this, 0));
        this.showScreen(false, actionLabel, pulseView, statusRow, container, retry, endSpacer, this.buildCard(manualLink, codeField, connectButton), this.createSpacer(4), this.createButton("\ud83d\udcd6  " + this.getString(R.string.btn_guide), false, new InstallStep(this, 8)));

        MainTask savedState = new MainTask(this, this.contentLayout, loadingBar, retry, pulseView);

        // Only one discovery runs at a time. The previous one is stopped before the new one is
        // created.
        if (this.currentTask != null) {
            this.currentTask.stop();
        }
        AdbServiceDiscovery discovery = new AdbServiceDiscovery(this, savedState, new InstallStep(this, 9));
        // Without a local IPv4 address the scan is not started. The retry control is shown instead
        // of the progress bar and pulse view.
        if (discovery.localIpv4Address() == null) {
            if (this.statusText != null) {
                this.statusText.setText(this.getString(R.string.status_noip));
            }
            loadingBar.setVisibility(8);
            retry.setVisibility(0);
            pulseView.setVisibility(8);
        } else {
            discovery.start();
        }
        // The discovery is stored even when it was never started, so the next stop() call goes to
        // it.
        this.currentTask = discovery;
    }

    public final void startConnection(FoundService service) {
        if (this.currentTask != null) {
            this.currentTask.stop();
        }
        this.currentTask = null;

        // A TLS service with no connect port cannot be reached directly. It goes to manual
        // pairing, and lastConfig is left unchanged.
        if (service.tls && service.port == 0) {
            this.showManualEntry(service);
            return;
        }
        // This is stored before connecting, so callWithFallback can later reconnect to the same
        // device.
        this.lastConfig = service;
        String loadingText = this.getString(R.string.connecting, service.host);
        this.showLoading(loadingText, this.getString(R.string.approve_adb));

        DeviceListRunnable task = new DeviceListRunnable(this, service, 1);
        this.executor.execute(task);
    }

    public final void startPairing() {
        if (this.currentTask != null) {
            this.currentTask.stop();
        }
        this.currentTask = null;
        String loadingText = this.getString(R.string.approve_pairing);
        this.showLoading(loadingText, this.getString(R.string.allow_prompt));

        PortProbe task = new PortProbe(this, 0);
        this.executor.execute(task);
    }

    public final void showReadyScreen(DeviceInfo device, Edition edition) {
        ArrayList<View> children = new ArrayList<>();
        ProgressRingView ring = new ProgressRingView(this, this.mediumFont);
        ring.setDone(true);
        LinearLayout.LayoutParams ringLp = new LinearLayout.LayoutParams(this.dp(200), this.dp(200));
        ringLp.gravity = 1;
        ringLp.topMargin = this.dp(30);
        ring.setLayoutParams(ringLp);
        children.add(ring);
        TextView title = this.createHeading(this.getString(R.string.done_title));
        title.setGravity(17);
        children.add(title);
        TextView subtitle = this.createText(this.getString(R.string.done_subtitle, device.displayName()), 15.0f, -1107296257, this.regularFont);
        subtitle.setGravity(17);
        MainActivity.applyPadding(this, subtitle, 0, 18, 1);
        children.add(subtitle);
        View[] buttons = this.isLargeScreen() ? new View[]{this.createActionRow(16759358, "\u2726", this.getString(R.string.btn_tidy), this.getString(R.string.tidy_desc), new ProgressTask(this, device, edition, 0)), this.createActionRow(2531707, "\u25b6", this.getString(R.string.btn_open), this.getString(R.string.open_desc), new InstallStep(this, 2)), this.createActionRow(16747099, "\u21ba", this.getString(R.string.btn_restore), this.getString(R.string.home_restore_desc), new InstallStep(this, 3))} : new View[]{this.createButton(this.getString(R.string.btn_tidy), true, new ProgressTask(this, device, edition, 1)), this.createButton(this.getString(R.string.btn_restore), false, new InstallStep(this, 5))};
        children.addAll(Arrays.asList(buttons));
        this.showScreen(false, children.toArray(new View[children.size()]));
    }

    public final void showError(String message) {
        TextView icon = this.createHeading("\u26a0");
        TextView body = this.createText(message, 16.0f, -1, this.regularFont);
        MainActivity.applyPadding(this, body, 0, 24, 1);
        body.setTextIsSelectable(true);
        TextView gotIt = this.createButton(this.getString(R.string.got_it), true, new InstallStep(this, 26));
        this.showScreen(false, icon, body, gotIt);
    }

    public final void showManualEntry(FoundService service) {
        EditText ipField = this.createInput(2, this.getString(R.string.ip_hint));
        EditText portField = this.createInput(2, this.getString(R.string.port_hint));
        // The port is prefilled only when a pairing port is known (above 0).
        if (service.pairPort > 0) {
            portField.setText(String.valueOf(service.pairPort));
        }
        TextView heading = this.createHeading(this.getString(R.string.pair_title));
        TextView hint = this.createText(this.getString(R.string.pair_hint), 15.0f, -1107296257, this.regularFont);
        MainActivity.applyPadding(this, hint, 0, 16, 1);
        TextView linkButton = this.createButton(this.getString(R.string.btn_pair_start), true, new ActionTask(ipField, portField, this, service));
        TextView backButton = this.createButton(this.getString(R.string.back), false, new InstallStep(this, 24));
        this.showScreen(false, heading, hint, ipField, portField, linkButton, backButton);
    }

    public final void showLoading(String message, String subtitle) {
        ArrayList<View> children = new ArrayList<>();
        children.add(this.createSpacer(50));
        children.add(this.createBodyText(64));
        ProgressBar bar = new ProgressBar(this);
        bar.setIndeterminate(true);
        bar.setIndeterminateTintList(ColorStateList.valueOf(-604976));
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(this.dp(36), this.dp(36));
        barLp.gravity = 1;
        barLp.topMargin = this.dp(18);
        bar.setLayoutParams(barLp);
        children.add(bar);
        TextView label = this.createText(message, 18.0f, -1, this.mediumFont);
        label.setGravity(17);
        MainActivity.applyPadding(this, label, 12, 0, 2);
        children.add(label);
        View[] extra;
        if (subtitle != null) {
            TextView subtitleView = this.createText(subtitle, 15.0f, -1107296257, this.regularFont);
            subtitleView.setGravity(17);
            MainActivity.applyPadding(this, subtitleView, 10, 0, 2);
            extra = new View[]{subtitleView};
        } else {
            extra = new View[]{};
        }
        children.addAll(Arrays.asList(extra));
        this.showScreen(false, children.toArray(new View[children.size()]));
    }

    public final void showResult(String message, int buttonTextId, String hint) {
        ArrayList<View> children = new ArrayList<>();
        children.add(this.createSpacer(40));
        children.add(this.createBodyText(64));
        TextView label = this.createText(message, 22.0f, -1, this.mediumFont);
        label.setGravity(17);
        MainActivity.applyPadding(this, label, 12, 0, 2);
        children.add(label);
        View[] subtitle;
        if (hint != null) {
            TextView hintView = this.createText(hint, 15.0f, -1107296257, this.regularFont);
            hintView.setGravity(17);
            hintView.setPadding(0, this.dp(10), 0, this.dp(30));
            subtitle = new View[]{hintView};
        } else {
            subtitle = new View[]{};
        }
        children.addAll(Arrays.asList(subtitle));
        // On large screens an extra primary button comes first, and the "got it" button is then
        // non-primary. Either way there is exactly one primary button.
        View[] gap = this.isLargeScreen() ? new View[]{this.createButton(this.getString(buttonTextId), true, new InstallStep(this, 0))} : new View[]{};
        children.addAll(Arrays.asList(gap));
        children.add(this.createButton(this.getString(R.string.got_it), !this.isLargeScreen(), new InstallStep(this, 1)));
        this.showScreen(false, children.toArray(new View[children.size()]));
    }

    public final void showGuide() {
        String language = this.getResources().getConfiguration().getLocales().get(0).getLanguage();
        String subPath = "ar".equals(language) ? "ar" : "en";
        List steps = CollectionsKt.listOf(new Integer[]{R.string.guide_step1, R.string.guide_step2, R.string.guide_step3, R.string.guide_step4, R.string.guide_step5, R.string.guide_step6});

        Collection cardChildren = CollectionsKt.mutableListOf(new View[]{this.createHeading(this.getString(R.string.guide_title))});
        int index = 0;
        for (Object step : steps) {
            int stepNumber = index + 1;
            int resId = ((Number) step).intValue();
            Collection content = CollectionsKt.mutableListOf(new View[]{this.createStatusRow(String.valueOf(stepNumber), this.getString(resId))});
            Bitmap bmp = null;
            // Screenshots are numbered from 1, matching the step number, and are looked up per
            // language.
            try (java.io.InputStream in = this.getAssets().open("guide/" + subPath + "/" + stepNumber + ".jpg")) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception exception) {
                // a missing screenshot only hides the image
            }
            if (bmp != null) {
                ImageView searchIcon = new ImageView(this);
                searchIcon.setImageBitmap(bmp);
                searchIcon.setAdjustViewBounds(true);
                searchIcon.setOutlineProvider(new RoundOutlineProvider(this, 0));
                searchIcon.setClipToOutline(true);
                searchIcon.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                content.add(searchIcon);
            }
            cardChildren.add(this.buildCard((View[]) content.toArray(new View[0])));
            index = stepNumber;
        }
        cardChildren.add(this.createButton(this.getString(R.string.back), false, new InstallStep(this, 13)));
        View[] guideItems = (View[]) cardChildren.toArray(new View[0]);
        this.showScreen(false, guideItems);
    }

    public final void showPayScreen(String message) {
        String subPath = this.isArabic() ? "ar" : "en";
        // 4097 is text input with all characters capitalised.
        EditText codeField = this.createInput(4097, "AK-XXXXX");
        codeField.setGravity(17);
        // The code is always laid out left to right, even in Arabic.
        codeField.setTextDirection(3);
        codeField.setLetterSpacing(0.08f);
        TextView errorText = this.createText(message == null ? "" : message, 14.0f, -13988, this.mediumFont);
        errorText.setGravity(17);
        // The error line is hidden when there is no message.
        errorText.setVisibility(message == null ? 8 : 0);
        SlidingBitmapView banner = this.createBodyText(46);
        TextView title = this.createHeading(this.getString(R.string.pay_title));
        title.setGravity(17);
        MainActivity.applyPadding(this, title, 14, 0, 2);
        TextView subtitle = this.createText(this.getString(R.string.pay_sub), 15.0f, -1107296257, this.regularFont);
        subtitle.setGravity(17);
        MainActivity.applyPadding(this, subtitle, 0, 6, 1);
        LinearLayout payButton = this.buildIconButton(this.getString(R.string.pay_now), true, new InstallStarter(this, errorText));
        TextView codeLabel = this.createText(this.getString(R.string.pay_have_code), 15.0f, -1, this.regularFont);
        LinearLayout codeCard = this.buildCard(codeLabel, codeField, this.createButton(this.getString(R.string.pay_open_code), false, new OpenAkCodeListener(codeField, errorText, this)));
        TextView stepsTitle = this.createText(this.getString(R.string.pay_steps_title), 20.0f, -1, this.mediumFont);
        MainActivity.applyPadding(this, stepsTitle, 10, 0, 2);

        Collection items = CollectionsKt.mutableListOf(new View[]{banner, title, subtitle, payButton, codeCard, errorText, stepsTitle});
        int index = 0;
        for (Object step : CollectionsKt.listOf(new Integer[]{R.string.pay_step1, R.string.pay_step2, R.string.pay_step3})) {
            int stepNumber = index + 1;
            int resId = ((Number) step).intValue();
            Collection content = CollectionsKt.mutableListOf(new View[]{this.createStatusRow(String.valueOf(stepNumber), this.getString(resId))});
            Bitmap bmp = null;
            try (java.io.InputStream in = this.getAssets().open("guide/pay/" + subPath + "/" + stepNumber + ".jpg")) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception exception) {
                // a missing screenshot only hides the image
            }
            if (bmp != null) {
                ImageView stepImage = new ImageView(this);
                stepImage.setImageBitmap(bmp);
                stepImage.setAdjustViewBounds(true);
                stepImage.setOutlineProvider(new RoundOutlineProvider(this, 1));
                stepImage.setClipToOutline(true);
                stepImage.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                content.add(stepImage);
            }
            items.add(this.buildCard((View[]) content.toArray(new View[0])));
            index = stepNumber;
        }
        items.add(this.createButton(this.getString(R.string.back), false, new InstallStep(this, 19)));
        View[] views = (View[]) items.toArray(new View[0]);
        this.showScreen(false, views);
    }

    public final void showSetupChecklist() {
        boolean devOn = this.isSettingEnabled("development_settings_enabled");
        boolean adbOn = this.isSettingEnabled("adb_enabled");
        // Focus goes to the first unfinished row. It goes to the first row (0) until the user has
        // been sent to settings, then to the developer row (0), the ADB row (1), or the final
        // action row (2) once both settings are on.
        int activeIndex = !this.awaitingSettings ? 0 : (devOn ? (!adbOn ? 1 : 2) : 0);
        LinearLayout devToggle = this.createActionRow(devOn ? 3133567 : 16759358, devOn ? "\u2713" : "1", this.getString(R.string.set_dev_title), this.getString(devOn ? R.string.set_dev_on : R.string.set_dev_desc), new SettingsLauncher(this, 1));
        LinearLayout adbToggle = this.createActionRow(adbOn ? 3133567 : 5947135, adbOn ? "\u2713" : "2", this.getString(R.string.set_adb_title), this.getString(adbOn ? R.string.set_adb_on : R.string.set_adb_desc), new SettingsLauncher(this, 2));
        String arrow = this.isArabic() ? "\u2190" : "\u2192";
        LinearLayout backAction = this.createActionRow(2531707, arrow, this.getString(R.string.set_play_title), this.getString(R.string.set_play_desc), new InstallStep(this, 4));
        TextView note = this.createHeading(this.getString(R.string.set_apply_hint));
        LinearLayout hint = this.buildCard(this.createStatusRow("!", this.getString(R.string.allow_prompt)));
        TextView doneButton = this.createButton(this.getString(R.string.back), false, new InstallStep(this, 6));
        View[] checkListViews = new View[]{note, devToggle, adbToggle, hint, backAction, doneButton};
        LinearLayout[] rows = new LinearLayout[]{devToggle, adbToggle, backAction};
        this.showScreen(false, checkListViews);
        // This is set after showScreen, because showScreen clears it. onResume uses it to re-check
        // the settings when the user comes back.
        this.pendingSettingsCheck = true;
        List checkRows = CollectionsKt.listOf(rows);
        ((LinearLayout) checkRows.get(activeIndex)).requestFocus();
    }

    public final void showItemPage(LauncherSwitcher switcher, DeviceInfo device, Edition edition, List list, int index, boolean[] selected) {
        // An index past the end goes to the summary. An empty list skips straight to it.
        if (index >= list.size()) {
            this.showItemList(switcher, device, edition, list, selected);
            return;
        }
        HostCandidate candidate = (HostCandidate) list.get(index);
        SelectionTask listener = new SelectionTask(selected, index, this, switcher, device, edition, list);
        View spacer = this.createSpacer(10);
        ImageView icon = this.decodeImage(candidate, 120);
        TextView name = this.createText(candidate.label, 24.0f, -1, this.mediumFont);
        name.setGravity(17);
        MainActivity.applyPadding(this, name, 10, 0, 2);
        TextView stats = this.createText(this.getString(candidate.enabled ? R.string.catalog_status_installed : R.string.catalog_status_new), 14.0f, -604976, this.regularFont);
        stats.setGravity(17);
        MainActivity.applyPadding(this, stats, 0, 10, 1);
        LinearLayout card = this.buildCard(spacer, icon, name, stats);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        TextView skipBtn = this.createButton("\u2715  " + this.getString(R.string.catalog_skip), false, new BooleanCallbackTask(listener, 0));
        LinearLayout.LayoutParams skipLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
        skipLp.setMarginEnd(this.dp(10));
        row.addView(skipBtn, skipLp);
        TextView installBtn = this.createButton("\u2713  " + this.getString(R.string.catalog_install), true, new BooleanCallbackTask(listener, 1));
        row.addView(installBtn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        ArrayList<View> children = new ArrayList<>();
        children.add(this.createHeading(this.getString(R.string.catalog_title)));
        children.add(this.createText(this.getString(R.string.catalog_step, index + 1, list.size()), 14.0f, -1107296257, this.regularFont));
        children.add(card);
        children.add(row);
        // A back option exists only from the second item onward.
        View[] backOption = index > 0 ? new View[]{this.createButton(this.getString(R.string.catalog_previous), false, new SelectionTask(this, switcher, device, edition, list, index, selected))} : new View[]{};
        children.addAll(Arrays.asList(backOption));
        TextView cancelBtn = this.createButton(this.getString(R.string.catalog_cancel), false, new InstallTask(this, switcher, device, edition, list, 0, selected));
        children.add(cancelBtn);
        this.showScreen(false, children.toArray(new View[children.size()]));
        // The install button, child 1 of the row, gets initial focus.
        row.getChildAt(1).requestFocus();
    }

    public final void showItemList(LauncherSwitcher switcher, DeviceInfo device, Edition edition, List list, boolean[] selected) {
        // selected must have an entry for every list index. Pending items are selected and not yet
        // installed; done items are selected and already installed.
        ArrayList pendingIndices = new ArrayList();
        for (Object element : CollectionsKt.getIndices(list)) {
            int it = ((Number) element).intValue();
            if (selected[it] && !((HostCandidate) list.get(it)).enabled) {
                pendingIndices.add(element);
            }
        }
        ArrayList doneIndices = new ArrayList();
        for (Object element : CollectionsKt.getIndices(list)) {
            int it = ((Number) element).intValue();
            if (selected[it] && ((HostCandidate) list.get(it)).enabled) {
                doneIndices.add(element);
            }
        }

        Collection summary = CollectionsKt.mutableListOf(new View[]{this.createHeading(this.getString(R.string.summary_title))});
        if (pendingIndices.isEmpty() && doneIndices.isEmpty()) {
            summary.add(this.createText(this.getString(R.string.list_empty), 15.0f, -1107296257, this.regularFont));
        }
        if (!pendingIndices.isEmpty()) {
            ArrayList<View> cardViews = new ArrayList<>();
            cardViews.add(this.createText(this.getString(R.string.summary_pending, pendingIndices.size()), 17.0f, -1, this.mediumFont));
            ArrayList<LinearLayout> rows = new ArrayList<>(pendingIndices.size());
            for (Object number : pendingIndices) {
                rows.add(MainActivity.buildItemRow(this, switcher, device, edition, list, ((Number) number).intValue(), selected));
            }
            cardViews.addAll(rows);
            summary.add(this.buildCard(cardViews.toArray(new View[cardViews.size()])));
        }
        if (!doneIndices.isEmpty()) {
            ArrayList<View> cardViews = new ArrayList<>();
            cardViews.add(this.createText(this.getString(R.string.summary_done_part, doneIndices.size()), 17.0f, -1, this.mediumFont));
            ArrayList<LinearLayout> rows = new ArrayList<>(doneIndices.size());
            for (Object number : doneIndices) {
                rows.add(MainActivity.buildItemRow(this, switcher, device, edition, list, ((Number) number).intValue(), selected));
            }
            cardViews.addAll(rows);
            summary.add(this.buildCard(cardViews.toArray(new View[cardViews.size()])));
        }
        TextView startBtn = null;
        // The start button is offered only when at least one item is selected.
        if (!pendingIndices.isEmpty() || !doneIndices.isEmpty()) {
            summary.add(this.createText(this.getString(R.string.update_note), 14.0f, -604976, this.regularFont));
            startBtn = this.createButton("\u2713  " + this.getString(R.string.catalog_start), true, new MainTask(this, switcher, device, edition, pendingIndices, doneIndices, list));
            summary.add(startBtn);
        }
        summary.add(this.createButton(this.getString(R.string.catalog_again), false, new InstallTask(this, switcher, device, edition, list, 1, selected)));
        summary.add(this.createButton(this.getString(R.string.cancel), false, new ProgressTask(this, device, edition, 2)));
        this.showScreen(false, (View[]) summary.toArray(new View[0]));
        // Focus goes to the start button when there is one.
        if (startBtn != null) {
            startBtn.requestFocus();
        }
    }

    public static final LinearLayout buildItemRow(MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, Edition edition, List list, int index, boolean[] selected) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(0);
        row.setGravity(16);
        row.setPadding(activity.dp(10), activity.dp(8), activity.dp(10), activity.dp(8));
        row.setBackground(AdbKeyStore.createTileDrawable(activity.dp(20), activity.getDensity(), false));
        row.setClickable(true);
        row.setFocusable(true);
        activity.applyFocusRing(row, activity.dp(20));
        row.addView(activity.decodeImage((HostCandidate) list.get(index), 36));
        TextView name = activity.createText(((HostCandidate) list.get(index)).label, 16.0f, -1, activity.mediumFont);
        name.setPadding(activity.dp(12), 0, activity.dp(12), 0);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0f));
        String actionText = activity.getString(R.string.catalog_row_remove);
        row.addView(activity.createText(actionText, 13.0f, -2130706433, activity.regularFont));
        row.setOnClickListener(new DismissClickListener(selected, index, activity, switcher, device, edition, list));
        return row;
    }

    public final void goHome() {
        try {
            // FLAG_ACTIVITY_NEW_TASK (0x10000000).
            this.startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").addFlags(268435456));
        } catch (Exception exception) {
            // no launcher to return to
        }
    }

    public final void toggleLanguage() {
        // The current resource locale is toggled, not the stored value. On a device whose system
        // language is Arabic, the first toggle stores "en".
        boolean arabic = "ar".equals(this.getResources().getConfiguration().getLocales().get(0).getLanguage());
        this.getSharedPreferences("installer", 0).edit().putString("lang", arabic ? "en" : "ar").apply();
        // recreate runs attachBaseContext again, which applies the new language.
        this.recreate();
    }

    public final TextView createTextLink(String text, Function0<Object> action) {
        TextView link = this.createText(text, 15.0f, -604976, this.regularFont);
        link.setGravity(17);
        link.setPadding(0, this.dp(12), 0, this.dp(12));
        link.setClickable(true);
        link.setFocusable(true);
        link.setOnClickListener(new ActionClickListener(action, 0));
        this.applyFocusRing(link, this.dp(14));
        return link;
    }

    public final LinearLayout createStatusRow(String marker, String text) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        row.setGravity(16);
        TextView icon = this.createText(marker, 18.0f, -604976, this.mediumFont);
        icon.setMinWidth(this.dp(36));
        row.addView(icon);
        row.addView(this.createText(text, 16.0f, -1, this.regularFont), new LinearLayout.LayoutParams(0, -2, 1.0f));
        return row;
    }

    public final View createSpacer(int dp) {
        View spacer = new View(this);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, this.dp(dp)));
        return spacer;
    }

    public final SlidingBitmapView createBodyText(int heightDp) {
        SlidingBitmapView canvas = new SlidingBitmapView(this, (Bitmap) this.qrBitmap.getValue());
        canvas.setLayoutParams(new LinearLayout.LayoutParams(-1, this.dp(heightDp)));
        return canvas;
    }

    public final TextView createText(String text, float size, int color, Typeface typeface) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTypeface(typeface);
        view.setTextSize(2, size);
        // Text size is in sp, and lines get 15% extra spacing.
        view.setLineSpacing(0.0f, 1.15f);
        return view;
    }

    public final TextView createHeading(String text) {
        TextView view = this.createText(text, 26.0f, -1, this.mediumFont);
        MainActivity.applyPadding(this, view, 0, 12, 1);
        if (!this.isArabic()) {
            view.setLetterSpacing(-0.03f);
        }
        // Arabic headings get taller line spacing and no tightened letter spacing.
        view.setLineSpacing(0.0f, this.isArabic() ? 1.25f : 1.08f);
        return view;
    }

    public final LinearLayout createActionRow(int accentColor, String badge, String title, String subtitle, Function0<Object> action) {
        LinearLayout container = new LinearLayout(this);
        // The alpha byte is forced to full, so accents can be given as plain RGB. 0x123456 becomes
        // 0xFF123456.
        int opaque = 0xFF000000 | accentColor;
        container.setOrientation(0);
        container.setGravity(16);
        container.setPadding(this.dp(22), this.dp(16), this.dp(26), this.dp(16));
        container.setBackground(ButtonDrawables.createButtonDrawable(this.getDensity(), accentColor));
        TextView badgeView = new TextView(container.getContext());
        badgeView.setText(badge);
        badgeView.setTypeface(this.mediumFont);
        badgeView.setGravity(17);
        badgeView.setTextColor(-1);
        badgeView.setTextSize(2, 17.0f);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setShape(1);
        // Only the completed ("✓") badge is filled with the accent colour. Other badges get a
        // translucent fill with an accent outline.
        badgeBg.setColor(badge.equals("\u2713") ? opaque : 536870911);
        badgeBg.setStroke(this.dp(2), opaque);
        badgeView.setBackground(badgeBg);
        LinearLayout.LayoutParams badgeLp = new LinearLayout.LayoutParams(this.dp(42), this.dp(42));
        badgeLp.setMarginEnd(this.dp(16));
        container.addView(badgeView, badgeLp);
        LinearLayout textColumn = new LinearLayout(container.getContext());
        textColumn.setOrientation(1);
        textColumn.addView(this.createText(title, 18.0f, -1, this.mediumFont));
        TextView subtitleView = this.createText(subtitle, 14.0f, opaque, this.mediumFont);
        MainActivity.applyPadding(this, subtitleView, 2, 0, 2);
        textColumn.addView(subtitleView);
        container.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        container.setClickable(true);
        container.setFocusable(true);
        container.setOnClickListener(new ActionClickListener(action, 2));
        this.applyFocusRing(container, this.dp(100));
        return container;
    }

    public final void applyFocusRing(View view, float radius) {
        // The focus ring is only needed on large screens, where navigation is by focus rather than
        // touch.
        if (!this.isLargeScreen()) {
            return;
        }
        // Focusable in touch mode keeps the ring and focus scaling working even after touch input.
        view.setFocusableInTouchMode(true);
        StateListDrawable drawable = new StateListDrawable();
        int[] focusedState = {android.R.attr.state_focused};
        GradientDrawable ring = new GradientDrawable();
        ring.setStroke(this.dp(3), -218103809);
        ring.setCornerRadius(radius);
        drawable.addState(focusedState, ring);
        view.setForeground(drawable);
        view.setOnFocusChangeListener(new FocusScaleListener());
    }

    public final void postToUi(Function0<Object> action) {
        this.runOnUiThread(new UiRunnable(action, 3));
    }

    public final LinearLayout buildCard(View... children) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(1);
        container.setPadding(this.dp(18), this.dp(18), this.dp(18), this.dp(18));
        container.setClipToPadding(false);
        container.setClipChildren(false);
        container.setBackground(new CardDrawable(this.dp(24), this.getDensity(), false, 12));

        int index = 0;
        for (View child : children) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            LinearLayout.LayoutParams lp = params instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) params : null;
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(-1, -2);
            }
            // 12dp of space goes between children, with none before the first. Existing
            // LinearLayout params are changed in place.
            if (index > 0) {
                lp.topMargin = this.dp(12);
            }
            container.addView(child, lp);
            index++;
        }
        return container;
    }

    public final LinearLayout buildIconButton(String text, boolean primary, Function0<Object> action) {
        TextView button = this.createButton(text, primary, action);
        LinearLayout iconRow = new LinearLayout(this);
        iconRow.setOrientation(0);
        iconRow.setGravity(17);
        // The row takes over the button's background and elevation. The inner button is then
        // stripped, so only the row takes clicks and focus.
        iconRow.setBackground(button.getBackground());
        iconRow.setElevation(button.getElevation());
        iconRow.setPadding(this.dp(20), this.dp(17), this.dp(20), this.dp(17));
        iconRow.setClickable(true);
        iconRow.setFocusable(true);
        iconRow.setOnClickListener(new ActionClickListener(action, 3));
        View iconView = new View(iconRow.getContext());
        iconView.setBackground(new IconDrawable(this.dp(22)));
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(this.dp(22), this.dp(22));
        iconLp.setMarginEnd(this.dp(12));
        iconRow.addView(iconView, iconLp);
        button.setBackground(null);
        button.setPadding(0, 0, 0, 0);
        button.setClickable(false);
        button.setFocusable(false);
        iconRow.addView(button, new LinearLayout.LayoutParams(-2, -2));
        return iconRow;
    }

    public final ImageView decodeImage(HostCandidate candidate, int sizeDp) {
        ImageView view = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dp(sizeDp), this.dp(sizeDp));
        params.gravity = 1;
        view.setLayoutParams(params);
        try {
            // Flag 0 is Base64.DEFAULT. Invalid Base64 throws and is caught, which leaves the view
            // empty.
            byte[] bytes = Base64.decode(candidate.path, 0);
            view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception exception) {
            // an undecodable icon leaves the view empty
        }
        return view;
    }

    public final EditText createInput(int inputType, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setTextColor(-1);
        field.setHintTextColor(1728053247);
        field.setTypeface(this.regularFont);
        field.setTextSize(2, 17.0f);
        field.setPadding(this.dp(18), this.dp(14), this.dp(18), this.dp(14));
        field.setBackground(new CardDrawable(this.dp(16), this.getDensity(), false, 12));
        return field;
    }

    public final TextView createButton(String text, boolean primary, Function0<Object> action) {
        TextView button = this.createText(text, 17.0f, -1, this.mediumFont);
        button.setGravity(17);
        button.setPadding(this.dp(20), this.dp(17), this.dp(20), this.dp(17));
        // Large screens get the focus-state background. Touch screens get the rounded pill, and
        // only primary pills get elevation.
        StateListDrawable background = this.isLargeScreen() ? ButtonDrawables.createButtonDrawable(this.getDensity(), primary ? 2531707 : 14275305) : AdbKeyStore.createTileDrawable(this.dp(100), this.getDensity(), primary);
        button.setBackground(background);
        if (primary && !this.isLargeScreen()) {
            button.setElevation((float) this.dp(8));
            // Shadow colours can only be set from API 28 onward.
            if (Build.VERSION.SDK_INT >= 28) {
                ShadowCompat.applyAmbientShadowColor(button);
                ShadowCompat.applySpotShadowColor(button);
            }
        }
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new ActionClickListener(action, 1));
        this.applyFocusRing(button, this.dp(100));
        return button;
    }

    public final ColoredTextView openDescription(String text) {
        ColoredTextView view = new ColoredTextView(this, false);
        view.setText(text);
        view.setTypeface(this.mediumFont);
        view.setTextSize(2, 15.0f);
        view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return view;
    }

    public final LinearLayout createStatusChips(Pair... chips) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        row.setGravity(16);

        int index = 0;
        for (Pair pair : chips) {
            // Each pair holds the chip label first and the dot colour second.
            String chipText = (String) pair.getFirst();
            int dotColor = ((Number) pair.getSecond()).intValue();
            LinearLayout chip = new LinearLayout(row.getContext());
            chip.setOrientation(0);
            chip.setGravity(16);
            chip.setPadding(this.dp(12), this.dp(8), this.dp(13), this.dp(8));
            chip.setBackground(new CardDrawable(this.dp(100), this.getDensity(), false, 12));

            View dot = new View(chip.getContext());
            GradientDrawable dotBg = new GradientDrawable();
            dotBg.setShape(1);
            dotBg.setColor(dotColor);
            dot.setBackground(dotBg);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(this.dp(7), this.dp(7));
            dotLp.setMarginEnd(this.dp(7));
            chip.addView(dot, dotLp);

            TextView label = this.createText(chipText, 12.5f, -1, this.mediumFont);
            label.setMaxLines(1);
            chip.addView(label);
            LinearLayout.LayoutParams chipLp = new LinearLayout.LayoutParams(-2, -2);
            if (index > 0) {
                chipLp.setMarginStart(this.dp(8));
            }
            row.addView(chip, chipLp);
            index++;
        }
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    public final TvAdbConnectionManager connectAdb(FoundService config) {
        // Any failure, checked or not, reaches the caller as thrown, with no wrapping. This lets
        // callWithFallback still tell an IOException apart from other errors.
        try {
            // The key pair must exist before a connection is opened.
            AdbKeyStore.INSTANCE.ensureKeyPair(this);
            // The previous connection is closed before the new attempt. A failing close must not
            // stop the reconnect.
            try {
                if (this.adbConnection != null) {
                    this.adbConnection.close();
                }
            } catch (Exception exception) {
                // the old connection is dropped either way
            }
            TvAdbConnectionManager manager = new TvAdbConnectionManager();
            // A false result becomes an IOException, so it takes the same retry path as a socket
            // error. Its "refused" text is one of the strings describeError checks for.
            if (!manager.connect(config.host, config.port)) {
                throw new IOException("refused");
            }
            // adbConnection is only replaced after connect succeeds.
            this.adbConnection = manager;
            return manager;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Runs the action; on an I/O failure reconnects to the last device once and retries.
    public static final Object callWithFallback(MainActivity activity, CallbackTask callback, Ref.ObjectRef slot, Function0<Object> action) throws IOException {
        // Only an IOException triggers the reconnect. Any other exception leaves unchanged, and
        // the action is not run again.
        Object result;
        try {
            result = action.invoke();
        } catch (Exception exception) {
            if (!(exception instanceof IOException)) {
                throw exception;
            }
            IOException e = (IOException) exception;
            FoundService config = activity.lastConfig;
            // With no lastConfig there is no device to reconnect to, so the original IOException
            // is rethrown as is.
            if (config == null) {
                throw e;
            }
            callback.setStatus(activity.getString(R.string.S_adb_retry) + " (" + e.getClass().getSimpleName() + ")");
            // The new switcher goes into the slot before the retry, so the slot never holds the
            // switcher bound to the dropped connection. connectAdb replaces adbConnection as well.
            slot.element = new LauncherSwitcher(activity, activity.connectAdb(config), callback);
            // The retry sits outside the try, so a second failure reaches the caller. At most one
            // reconnect happens per call.
            result = action.invoke();
        }
        return result;
    }

    public final String describeError(Throwable throwable) {
        ActionMapper causeOf = new ActionMapper(6);
        // The cause chain is joined with " | " into one string, which the checks below search.
        String chain = SequencesKt.joinToString(throwable == null ? SequencesKt.emptySequence() : SequencesKt.generateSequence(throwable, causeOf), " | ", "", "", -1, "...", (Function1) new ActionMapper(7));
        String message;
        // The branches are tried in order and the first match wins. InstallException text is shown
        // verbatim, and a null message becomes an empty string.
        if (throwable instanceof InstallException) {
            message = throwable.getMessage();
            if (message == null) {
                message = "";
            }
        } else if (throwable instanceof ApkCopyException) {
            // For ApkCopyException the message is used as the code inside the remote failure
            // text.
            message = this.getString(R.string.S_remote_failed_code, throwable.getMessage());
        } else if (StringsKt.contains(chain, "ECONNREFUSED", false) || StringsKt.contains(chain, "refused", true)) {
            message = this.getString(R.string.S_err_net);
        } else if (StringsKt.contains(chain, "Authentication", true) || StringsKt.contains(chain, "Unauthori", true)) {
            message = this.getString(R.string.S_err_pair);
        } else if (StringsKt.contains(chain, "timed out", true) || StringsKt.contains(chain, "Timeout", true)) {
            message = this.getString(R.string.S_err_timeout);
        } else if (StringsKt.contains(chain, "EHOSTUNREACH", false) || StringsKt.contains(chain, "ENETUNREACH", false) || StringsKt.contains(chain, "NoRoute", false)) {
            message = this.getString(R.string.S_err_unreachable);
        } else {
            // This is the fallback. It shows the top throwable's message, or its simple class name
            // when the message is null.
            String detail = throwable.getMessage();
            message = this.getString(R.string.S_failed_reason, detail == null ? throwable.getClass().getSimpleName() : detail);
        }
        return message;
    }

    /**
     * Every screen resets exitOnBack and clears pendingSettingsCheck. Callers that need
     * pendingSettingsCheck must set it after this call.
     */
    public final void showScreen(boolean exitOnBack, View... views) {
        this.exitOnBack = exitOnBack;
        this.pendingSettingsCheck = false;
        LinearLayout content = this.contentLayout;
        // contentLayout and statusText are kept only when the check against the new views passes.
        // showMainScreen puts its contentLayout among the views. Otherwise both references are
        // cleared, so later status writes do not target a detached screen.
        if (content == null || !ArraysKt.contains(views, content)) {
            this.contentLayout = null;
            this.statusText = null;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(1);
        if (this.isLargeScreen()) {
            layout.setPadding(this.dp(24), this.dp(22), this.dp(24), this.dp(22));
            layout.setClipToPadding(false);
            layout.setClipChildren(false);
        } else {
            layout.setPadding(this.dp(24), this.dp(48), this.dp(24), this.dp(32));
        }

        for (View view : views) {
            // A view's own LinearLayout params are reused and changed in place. Any bottom margin
            // they had is overwritten with 14dp.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            LinearLayout.LayoutParams lp = params instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) params : null;
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(-1, -2);
            }
            lp.bottomMargin = this.dp(14);
            layout.addView(view, lp);
        }
        // The whole screen is replaced. Views from the previous screen are detached, not reused.
        this.rootLayout.removeAllViews();
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipChildren(false);
        scroll.setClipToPadding(false);
        if (this.isLargeScreen()) {
            // On large screens the column is capped at 640dp and centred horizontally. At density
            // 2 and a 1920px wide display it is min(1280, 1920) = 1280px.
            scroll.addView(layout, new FrameLayout.LayoutParams(Math.min(this.dp(640), this.getResources().getDisplayMetrics().widthPixels), -2, 1));
        } else {
            scroll.addView(layout);
        }
        this.rootLayout.addView(scroll);
        if (this.isLargeScreen()) {
            layout.post(new BackgroundJob(this, scroll, layout, 2));
        }
    }

    public final void openSettings(String action) {
        // This is set before launching. It stays true even if neither action could be started.
        this.awaitingSettings = true;
        // The specific settings action is tried first, then the general settings screen. The first
        // startActivity that does not throw ends the loop.
        for (String targetAction : CollectionsKt.listOf(new String[]{action, "android.settings.SETTINGS"})) {
            try {
                // FLAG_ACTIVITY_NEW_TASK (0x10000000).
                this.startActivity(new Intent(targetAction).addFlags(268435456));
                break;
            } catch (Exception exception) {
                continue;
            }
        }
    }

    // Extracts an "AK-XXXXX" code from the input and opens its payment page.
    public static final void openPayCode(TextView errorText, MainActivity activity, String input) {
        // The dash is optional and exactly five letters or digits follow. Only the first match in
        // the input is used.
        Pattern pattern = Pattern.compile("AK-?[A-Z0-9]{5}");
        // Locale.ROOT keeps the upper-casing the same in every user locale.
        String upper = (input == null ? "" : input).toUpperCase(Locale.ROOT);
        Matcher matcher = pattern.matcher(upper);
        String code = null;
        if (matcher.find(0)) {
            code = matcher.group();
            // Codes typed without the dash are normalised. "ak12345x" becomes "AK12345X", which
            // matches "AK12345" and ends up as "AK-12345".
            if (code.charAt(2) != '-') {
                code = "AK-".concat(code.substring(2));
            }
        }
        if (code == null) {
            errorText.setText(activity.getString(R.string.pay_bad_code));
            errorText.setVisibility(0);
            return;
        }
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.payBaseUrl + "/" + code)));
        } catch (Exception e) {
            errorText.setText(activity.payBaseUrl + "/" + code);
            errorText.setVisibility(0);
        }
    }

    // Shows the lock banner while the reference holds a value, otherwise the actions.
    public static final void applyLockState(TextView lockText, MainActivity activity, Ref.ObjectRef lockRef, LinearLayout actions, TextView label) {
        lockText.setText("\ud83d\udd12  " + activity.getString(Boolean.TRUE.equals(lockRef.element) ? R.string.mode_tv : R.string.mode_box));
        // A null reference hides the banner and shows the actions. Any non-null value shows the
        // banner. Boolean.TRUE picks one message, and every other value picks the other.
        lockText.setVisibility(lockRef.element == null ? 8 : 0);
        actions.setVisibility(lockRef.element != null ? 8 : 0);
        // The label is dimmed to 45% while the actions are shown.
        label.setAlpha(lockRef.element == null ? 0.45f : 1.0f);
    }

    /**
     * This is a depth-first, pre-order search. It returns the first view that is focusable,
     * clickable, visible and enabled, or null when none is found.
     */
    public static View findFocusableView(View view) {
        if (view.isFocusable() && view.isClickable() && view.getVisibility() == 0 && view.isEnabled()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View found = findFocusableView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static final void postTextUpdate(int index, TextView view, MainActivity activity, String text, List lines) {
        activity.postToUi(new TextUpdater(index, view, activity, text, lines));
    }

    public static void postProgress(MainActivity activity, ProgressRingView ring, ArrayList list, int value) {
        activity.postToUi(new ProgressUpdater(ring, value, 0, list));
    }

    // Bit 1 of mask drops the top padding, bit 2 the bottom padding.
    public static void applyPadding(MainActivity activity, TextView view, int top, int bottom, int mask) {
        // Left and right padding are always 0. With mask 2, top 18 and bottom 0, the view gets
        // 18dp on top and 0 below.
        int bottomDp = (mask & 2) != 0 ? 0 : bottom;
        view.setPadding(0, activity.dp((mask & 1) != 0 ? 0 : top), 0, activity.dp(bottomDp));
    }

    public final int dp(int value) {
        // The result is truncated, not rounded. At density 1.5, dp(7) is 10 (from 10.5) and dp(14)
        // is 21.
        return (int) (value * this.getResources().getDisplayMetrics().density);
    }

    public final boolean isArabic() {
        return "ar".equals(this.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    public final boolean isLargeScreen() {
        return (Boolean) this.largeScreenFlag.getValue();
    }

    public final float getDensity() {
        return this.getResources().getDisplayMetrics().density;
    }

    public final boolean isSettingEnabled(String name) {
        boolean enabled = false;
        try {
            // Only the value 1 counts as enabled. A missing setting defaults to 0.
            if (Settings.Global.getInt(this.getContentResolver(), name, 0) == 1) {
                enabled = true;
            }
        } catch (Exception exception) {
            // unreadable settings count as disabled
        }
        return enabled;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original Throwable is thrown unchanged.
        // The declared RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
