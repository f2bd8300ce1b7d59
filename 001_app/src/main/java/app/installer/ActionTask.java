/*
 * Packs one of several UI or device actions into a single callable object, and reads its five
 * generic fields differently depending on the action code set by the constructor. invoke()
 * switches on that code. Code 1 starts pairing from a code and a port field. Code 2 builds the
 * device screen where a mode is picked before installing, and code 3 builds the restore
 * confirmation screen. Code 4 starts the restore on the activity's executor, and any other code
 * runs the install sequence on the device through ADB shell commands. invoke(Object) ignores the
 * code and forwards an integer progress value to a ring view and a text view through the
 * activity's UI queue.
 */
package app.installer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.SpreadBuilder;
import kotlin.text.StringsKt;

public final class ActionTask implements Function1<Object, Object>, Function0<Object> {
    /**
     * Selects the branch of invoke(). The typed constructors fix it at 1 to 4, and the general
     * constructor leaves it to the caller.
     */
    public final int action;
    /**
     * Owner, target, subject and extra have no fixed type, and each branch casts them itself. A
     * task built with values that do not match its action code fails with ClassCastException when
     * it is invoked.
     */
    public final Object owner;
    public final Object target;
    public final Object subject;
    public final Object extra;

    /**
     * With the general constructor the caller chooses the code, so the field roles follow from it.
     * The default branch of invoke() expects owner to be a Ref.ObjectRef and subject an Edition.
     * invoke(Object) expects a ProgressRingView target and a TextView extra.
     */
    public ActionTask(Object owner, Object target, Serializable subject, Object extra, int action) {
        this.action = action;
        this.owner = owner;
        this.target = target;
        this.subject = subject;
        this.extra = extra;
    }

    /**
     * Restore task, code 4. The checkbox itself is stored rather than its state, so the choice is
     * read only when the task runs.
     */
    public ActionTask(CheckBox checkBox, MainActivity activity, LauncherSwitcher switcher, DeviceInfo device) {
        this.action = 4;
        this.target = checkBox;
        this.owner = activity;
        this.subject = switcher;
        this.extra = device;
    }

    /**
     * Pairing task, code 1. Both inputs are kept as views, so their text is read at click time,
     * not at construction.
     */
    public ActionTask(EditText codeInput, EditText portInput, MainActivity activity, FoundService config) {
        this.action = 1;
        this.target = codeInput;
        this.subject = portInput;
        this.owner = activity;
        this.extra = config;
    }

    /**
     * Restore screen task, code 3. Subject holds the app names listed on that screen.
     */
    public ActionTask(MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, ArrayList apps) {
        this.action = 3;
        this.owner = activity;
        this.target = switcher;
        this.extra = device;
        this.subject = apps;
    }

    /**
     * Device screen task, code 2. The last argument is not stored. Here the device goes into
     * subject and the apps into extra, which is the reverse of the code 3 constructor.
     */
    public ActionTask(MainActivity activity, LauncherSwitcher switcher, DeviceInfo device, List apps, ArrayList others) {
        this.action = 2;
        this.owner = activity;
        this.target = switcher;
        this.subject = device;
        this.extra = apps;
    }

    /**
     * Progress callback. value must be an Integer, or the cast throws. Both updates are posted
     * through postToUi rather than applied directly. For example, 40 posts ProgressUpdater(ring,
     * 0, 40, items) and then TextSizeSetter(label, 40).
     */
    @Override
    public Object invoke(Object value) {
        int intValue = (Integer) value;
        ProgressRingView picker = (ProgressRingView) this.target;
        ArrayList items = (ArrayList) this.subject;
        ProgressUpdater pickerUpdate = new ProgressUpdater(picker, 0, intValue, items);
        MainActivity mainActivity = (MainActivity) this.owner;
        mainActivity.postToUi(pickerUpdate);
        mainActivity.postToUi(new TextSizeSetter((TextView) this.extra, intValue));
        return Unit.INSTANCE;
    }

    /**
     * Every branch returns Unit. Any Throwable, including the checked InterruptedException from
     * Thread.sleep and InstallException, leaves through rethrow unchanged and unwrapped.
     */
    @Override
    public Object invoke() {
        try {
            switch (this.action) {
                case 1: {
                    // Both fields are trimmed first. A port that is blank or not an integer
                    // becomes null from toIntOrNull.
                    String code = StringsKt.trim(((EditText) this.target).getText().toString()).toString();
                    Integer port = StringsKt.toIntOrNull(StringsKt.trim(((EditText) this.subject).getText().toString()).toString());
                    MainActivity mainActivity = (MainActivity) this.owner;
                    FoundService config = (FoundService) this.extra;
                    int pairPort;
                    // The port is chosen in this order: the typed port, then the pairPort of the
                    // service stored in entries under the same host, then 0. For example, an empty
                    // port field with a stored entry whose pairPort is 37000 pairs on 37000. With
                    // no stored entry, the port becomes 0.
                    if (port == null) {
                        FoundService known = (FoundService) mainActivity.entries.get(config.host);
                        if (known != null) {
                            port = known.pairPort;
                        } else {
                            port = null;
                        }
                        if (port == null) {
                            pairPort = 0;
                        } else {
                            pairPort = port;
                        }
                    } else {
                        pairPort = port;
                    }
                    // Pairing starts only with a code of at least six characters and a positive
                    // port. Otherwise nothing happens and nothing is shown, so a typed port of 0
                    // or -5 is silently ignored. When pairing does start, the loading screen is
                    // shown first and the pairing work runs on the executor.
                    if (code.length() >= 6 && pairPort > 0) {
                        mainActivity.showLoading(mainActivity.getString(R.string.pairing) + "…", null);
                        PairingRunnable pairingRunnable = new PairingRunnable(mainActivity, config, pairPort, code);
                        mainActivity.executor.execute(pairingRunnable);
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    MainActivity mainActivity = (MainActivity) this.owner;
                    // getClass() here only forces a NullPointerException when the activity is
                    // null.
                    mainActivity.getClass();
                    // choice is shared by reference with the install button's MainTask, each
                    // option's click listener and applyLockState. A value stored in it by one of
                    // them is therefore seen by the others without rebuilding the screen.
                    Ref.ObjectRef choice = new Ref.ObjectRef();
                    DeviceInfo device = (DeviceInfo) this.subject;
                    boolean typeKnown = device.leanback;
                    // When the device type is unknown, `choice.element` stays null, so neither
                    // mode starts selected. The warning below is added only in that case.
                    Boolean isTv;
                    // Only a known device type preselects a mode: TV when kind is DeviceKind.TV,
                    // and box for any other kind.
                    if (typeKnown) {
                        DeviceKind tv = DeviceKind.TV;
                        isTv = device.kind == tv;
                    } else {
                        isTv = null;
                    }
                    choice.element = isTv;
                    Typeface light = mainActivity.regularFont;
                    // The fonts are late-initialised fields on the activity, so reading one before
                    // it is set throws here. The throw null after it is never reached.
                    if (light == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("light");
                        throw null;
                    }
                    // The hint starts empty here. It is handed to each option's listener and to
                    // applyLockState.
                    TextView hint = mainActivity.createText("", 14.0F, -1107296257, light);
                    hint.setGravity(17);
                    MainActivity.applyPadding(mainActivity, hint, 4, 0, 2);
                    String installLabel = mainActivity.getString(R.string.btn_install_now);
                    Intrinsics.checkNotNullExpressionValue(installLabel, "getString(...)");
                    LauncherSwitcher switcher = (LauncherSwitcher) this.target;
                    Object apps = this.extra;
                    // The install button is created before the options so that each option's
                    // listener can hold a reference to it.
                    TextView installButton = mainActivity.createButton(installLabel, true,
                            new MainTask(choice, mainActivity, switcher, device, apps, 3));
                    LinearLayout modeRow = new LinearLayout(mainActivity);
                    // Index 0 is the box mode paired with false, and index 1 is the TV mode paired
                    // with true. That boolean is passed to the option's listener together with
                    // choice.
                    Pair[] modes = new Pair[2];
                    String noLabel = mainActivity.getString(R.string.mode_box);
                    Boolean no = Boolean.FALSE;
                    modes[0] = new Pair(noLabel, no);
                    String yesLabel = mainActivity.getString(R.string.mode_tv);
                    Boolean yes = Boolean.TRUE;
                    modes[1] = new Pair(yesLabel, yes);
                    for (Pair mode : CollectionsKt.listOf(modes)) {
                        Object labelValue = mode.component1();
                        Intrinsics.checkNotNullExpressionValue(labelValue, "component1(...)");
                        String label = (String) labelValue;
                        boolean booleanValue = (Boolean) mode.component2();
                        Typeface optionFont = mainActivity.mediumFont;
                        if (optionFont == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("med");
                            throw null;
                        }
                        TextView option = mainActivity.createText(label, 17.0F, -1, optionFont);
                        option.setGravity(17);
                        option.setPadding(mainActivity.dp(12), mainActivity.dp(18), mainActivity.dp(12),
                                mainActivity.dp(18));
                        option.setBackground(AdbKeyStore.createTileDrawable(mainActivity.dp(20), mainActivity.getDensity(), false));
                        option.setClickable(true);
                        option.setFocusable(true);
                        mainActivity.applyFocusRing(option, mainActivity.dp(20));
                        option.setOnClickListener(
                                new ToggleClickListener(choice, booleanValue, hint, mainActivity, modeRow, installButton));
                        // Zero width with weight 1 splits the row equally between the two options.
                        // Each option gets 5 dp margins at its start and end.
                        ViewGroup.MarginLayoutParams optionParams = new LinearLayout.LayoutParams(0, -2, 1.0F);
                        optionParams.setMarginStart(mainActivity.dp(5));
                        optionParams.setMarginEnd(mainActivity.dp(5));
                        modeRow.addView(option, optionParams);
                    }
                    // The builder is sized for the ten views added below when the warning is
                    // present. Without the warning there are nine.
                    SpreadBuilder views = new SpreadBuilder(10);
                    views.add(mainActivity.createSpacer(16));
                    View icon = new LogoView(mainActivity);
                    int width = mainActivity.dp(150);
                    int height = mainActivity.dp(110);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width, height);
                    iconParams.gravity = 1;
                    icon.setLayoutParams(iconParams);
                    views.add(icon);
                    String title = mainActivity.getString(R.string.device_title);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                    TextView heading = mainActivity.createHeading(title);
                    heading.setGravity(17);
                    MainActivity.applyPadding(mainActivity, heading, 10, 0, 2);
                    views.add(heading);
                    String name = device.displayName();
                    Typeface nameFont = mainActivity.mediumFont;
                    if (nameFont == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("med");
                        throw null;
                    }
                    TextView nameView = mainActivity.createText(name, 24.0F, -1, nameFont);
                    nameView.setGravity(17);
                    // The hint shares a card with the device name, so it appears directly under
                    // it.
                    views.add(mainActivity.buildCard(nameView, hint));
                    String question = mainActivity.getString(R.string.mode_question);
                    Intrinsics.checkNotNullExpressionValue(question, "getString(...)");
                    Typeface questionFont = mainActivity.regularFont;
                    if (questionFont == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("light");
                        throw null;
                    }
                    TextView questionView = mainActivity.createText(question, 15.0F, -1107296257, questionFont);
                    questionView.setGravity(17);
                    views.add(questionView);
                    View[] warning;
                    // The warning is added only when the device type is unknown. It goes in
                    // through addSpread of a one-element or empty array, so the order of the other
                    // views stays the same either way.
                    if (typeKnown) {
                        warning = new View[0];
                    } else {
                        String warningText = mainActivity.getString(R.string.mode_unknown);
                        Intrinsics.checkNotNullExpressionValue(warningText, "getString(...)");
                        Typeface warningFont = mainActivity.mediumFont;
                        if (warningFont == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("med");
                            throw null;
                        }
                        TextView warningView = mainActivity.createText(warningText, 14.0F, -604976, warningFont);
                        warningView.setGravity(17);
                        MainActivity.applyPadding(mainActivity, warningView, 10, 0, 2);
                        warning = new View[]{warningView};
                    }
                    views.addSpread(warning);
                    views.add(modeRow);
                    views.add(mainActivity.createSpacer(24));
                    // The install button is enlarged with 22 sp text and 22 dp top and bottom
                    // padding, while its side padding is kept.
                    installButton.setTextSize(22.0F);
                    installButton.setPadding(installButton.getPaddingLeft(), mainActivity.dp(22),
                            installButton.getPaddingRight(), mainActivity.dp(22));
                    views.add(installButton);
                    String closeLabel = mainActivity.getString(R.string.back);
                    Intrinsics.checkNotNullExpressionValue(closeLabel, "getString(...)");
                    views.add(mainActivity.createButton(closeLabel, false, new SettingsLauncher(mainActivity, 0)));
                    // Views are shown in the order they were added. applyLockState and
                    // requestFocus run afterwards, once the hint, row and button belong to the
                    // shown screen.
                    mainActivity.showScreen(false, (View[]) views.toArray(new View[views.size()]));
                    MainActivity.applyLockState(hint, mainActivity, choice, modeRow, installButton);
                    installButton.requestFocus();
                    return Unit.INSTANCE;
                }
                case 3: {
                    MainActivity mainActivity = (MainActivity) this.owner;
                    mainActivity.getClass();
                    // The checkbox starts checked and is passed to the code 4 task, which reads
                    // its state only when the restore button is pressed.
                    CheckBox checkBox = new CheckBox(mainActivity);
                    checkBox.setText(mainActivity.getString(R.string.restore_remove_app));
                    checkBox.setTextColor(-1);
                    Typeface typeface = mainActivity.regularFont;
                    if (typeface == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("light");
                        throw null;
                    }
                    checkBox.setTypeface(typeface);
                    checkBox.setChecked(true);
                    checkBox.setButtonTintList(ColorStateList.valueOf(-6679472));
                    checkBox.setTextSize(2, 16.0f);
                    Object[] args = new Object[1];
                    DeviceInfo device = (DeviceInfo) this.extra;
                    args[0] = device.displayName();
                    String confirm = mainActivity.getString(R.string.restore_title, args);
                    Intrinsics.checkNotNullExpressionValue(confirm, "getString(...)");
                    TextView heading = mainActivity.createHeading(confirm);
                    ArrayList list = (ArrayList) this.subject;
                    String listText;
                    // An empty list shows restore_none. Otherwise the names are joined with a
                    // comma and a space, and the limit of -1 means no truncation, so the list [a,
                    // b] is shown as "a, b".
                    if (list.isEmpty()) {
                        listText = mainActivity.getString(R.string.restore_none);
                    } else {
                        listText = mainActivity.getString(R.string.restore_list, CollectionsKt.joinToString(list, ", ", "", "", -1, "...", null));
                    }
                    Intrinsics.checkNotNull(listText);
                    Typeface textFont = mainActivity.regularFont;
                    if (textFont == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("light");
                        throw null;
                    }
                    TextView listView = mainActivity.createText(listText, 15.0f, -1107296257, textFont);
                    MainActivity.applyPadding(mainActivity, listView, 0, 16, 1);
                    View spacer = mainActivity.createSpacer(16);
                    String restoreLabel = mainActivity.getString(R.string.restore);
                    Intrinsics.checkNotNullExpressionValue(restoreLabel, "getString(...)");
                    LauncherSwitcher switcher = (LauncherSwitcher) this.target;
                    // The restore button runs a code 4 task on the same switcher and device, and
                    // the back button runs InstallStep with 28.
                    TextView restoreButton = mainActivity.createButton(restoreLabel, true,
                            new ActionTask(checkBox, mainActivity, switcher, device));
                    String backLabel = mainActivity.getString(R.string.back);
                    Intrinsics.checkNotNullExpressionValue(backLabel, "getString(...)");
                    mainActivity.showScreen(false, heading, listView, checkBox, spacer, restoreButton,
                            mainActivity.createButton(backLabel, false, new InstallStep(mainActivity, 28)));
                    return Unit.INSTANCE;
                }
                case 4: {
                    // The checkbox state is read when the button is pressed. The loading screen is
                    // shown, then ApplyRunnable does the restore on the executor.
                    boolean checked = ((CheckBox) this.target).isChecked();
                    MainActivity mainActivity = (MainActivity) this.owner;
                    mainActivity.showLoading(mainActivity.getString(R.string.restore) + "…", null);
                    LauncherSwitcher switcher = (LauncherSwitcher) this.subject;
                    DeviceInfo device = (DeviceInfo) this.extra;
                    ApplyRunnable applyRunnable = new ApplyRunnable(switcher, device, checked, mainActivity);
                    mainActivity.executor.execute(applyRunnable);
                    return Unit.INSTANCE;
                }
                default: {
                    // Here owner is a Ref.ObjectRef holding the LauncherSwitcher, target the DeviceInfo,
                    // subject the Edition and extra the apps list.
                    LauncherSwitcher switcher = (LauncherSwitcher) ((Ref.ObjectRef) this.owner).element;
                    // getClass() is only a null check on the switcher held in the ref.
                    switcher.getClass();
                    DeviceInfo device = (DeviceInfo) this.target;
                    Edition app = (Edition) this.subject;
                    // remote chooses between two paths. With false, the install sequence below
                    // runs and ends either by leaving the finished block on success or by
                    // throwing. With true, that sequence is skipped and only the re-enable steps
                    // after the block run.
                    boolean remote = device.remote;
                    Function1<Object, Object> notifier = switcher.statusCallback;
                    Context context = switcher.ctx;
                    TvAdbConnectionManager shell = switcher.shell;
                    finished: {
                        if (!remote) {
                            // The launcher activity is started, then the code waits 3 s before the
                            // first process reading and 4 s more before the second.
                            shell.runShell("am start -n com.akagency.aktv/com.zalletia.launcher.MainActivity");
                            Thread.sleep(3000L);
                            String before = switcher.getAppProcess(app);
                            failed: {
                                // A blank result from either reading goes straight to the
                                // not-started error below.
                                if (!StringsKt.isBlank(before)) {
                                    Thread.sleep(4000L);
                                    String after = switcher.getAppProcess(app);
                                    if (!StringsKt.isBlank(after)) {
                                        // A changed numeric process id means the launcher restarted.
                                        if (!before.equals(after)) {
                                            // When the readings differ, this loop checks whether
                                            // the first reading is all digits. If it is, control
                                            // breaks to the error; a non-digit character ends the
                                            // loop and the install continues. For example, 1234
                                            // then 1250 fails, while two identical readings skip
                                            // the loop and continue.
                                            int index = 0;
                                            while (true) {
                                                if (index >= before.length()) {
                                                    break failed;
                                                }
                                                if (!Character.isDigit(before.charAt(index))) {
                                                    break;
                                                }
                                                index++;
                                            }
                                        }
                                        // The restore list is the saved list plus the new names,
                                        // with duplicates removed and first-seen order kept. For
                                        // example, saved [a, b] and names [b, c] give [a, b, c].
                                        List saved = switcher.loadRestoreList();
                                        // collectionSizeOrDefault only sizes the new list: the
                                        // real size when extra is a collection, and 10 otherwise.
                                        int size = CollectionsKt.collectionSizeOrDefault((Iterable) this.extra, 10);
                                        ArrayList names = new ArrayList<>(size);
                                        Iterator it = ((Iterable) this.extra).iterator();
                                        while (it.hasNext()) {
                                            names.add(((NamedValue) it.next()).name);
                                        }
                                        List distinct = CollectionsKt.distinct(CollectionsKt.plus(saved, names));
                                        try {
                                            // The list is saved before any package is disabled. If
                                            // a later step fails, the stored list already names
                                            // every package that may have been disabled.
                                            switcher.saveRestoreList(distinct);
                                            Iterator disableIterator = ((List) this.extra).iterator();
                                            while (disableIterator.hasNext()) {
                                                // pm disable-user for user 0 turns each named
                                                // package off for that user without uninstalling it.
                                                shell.runShell("pm disable-user --user 0 "
                                                        + ((NamedValue) disableIterator.next()).name);
                                            }
                                            switcher.setDefaultHome(device, app);
                                            // When isHomeMissing returns false, the remaining
                                            // launcher candidates and the active setup home are
                                            // also disabled. The home is then set again.
                                            if (!switcher.isHomeMissing(device, app)) {
                                                List plus = CollectionsKt.plus(switcher.listLauncherCandidates(device),
                                                        switcher.findActiveSetupHome(device));
                                                // seen.add returns false for a name already added,
                                                // so entries are deduplicated by name in their
                                                // original order. For example, A, B, A gives A, B.
                                                HashSet seen = new HashSet<>();
                                                ArrayList more = new ArrayList<>();
                                                for (Object candidate : plus) {
                                                    if (seen.add(((NamedValue) candidate).name)) {
                                                        more.add(candidate);
                                                    }
                                                }
                                                if (!more.isEmpty()) {
                                                    Object[] args = new Object[1];
                                                    // The notice formats each entry through
                                                    // ActionMapper(12). The new names are then merged
                                                    // into the restore list, which is saved before these
                                                    // packages are disabled, the same order as the first
                                                    // pass.
                                                    args[0] = CollectionsKt.joinToString(more, ", ", "", "", -1, "...", (Function1) new ActionMapper(12));
                                                    String notice = context.getString(R.string.disabling_more, args);
                                                    Intrinsics.checkNotNullExpressionValue(notice, "getString(...)");
                                                    notifier.invoke(notice);
                                                    int count = CollectionsKt.collectionSizeOrDefault(more, 10);
                                                    ArrayList moreNames = new ArrayList<>(count);
                                                    for (NamedValue namedValue : (ArrayList<NamedValue>) more) {
                                                        moreNames.add(namedValue.name);
                                                    }
                                                    distinct = CollectionsKt.distinct(CollectionsKt.plus(distinct, moreNames));
                                                    switcher.saveRestoreList(distinct);
                                                    Iterator moreIterator = more.iterator();
                                                    while (moreIterator.hasNext()) {
                                                        shell.runShell("pm disable-user --user 0 "
                                                                + ((NamedValue) moreIterator.next()).name);
                                                    }
                                                    switcher.setDefaultHome(device, app);
                                                }
                                            }
                                            // Sends the HOME intent, then runs two checks. The
                                            // code throws when isHomeMissing returns false, and
                                            // throws again when restartAndVerify fails.
                                            shell.runShell("am start -a android.intent.action.MAIN -c android.intent.category.HOME");
                                            if (!switcher.isHomeMissing(device, app)) {
                                                String homeNotSet = context.getString(R.string.err_home_not_set);
                                                Intrinsics.checkNotNullExpressionValue(homeNotSet, "getString(...)");
                                                throw new InstallException(homeNotSet);
                                            }
                                            if (!switcher.restartAndVerify(app)) {
                                                String notStarted = context.getString(R.string.err_not_started, device.displayName());
                                                Intrinsics.checkNotNullExpressionValue(notStarted, "getString(...)");
                                                throw new InstallException(notStarted);
                                            }
                                            break finished;
                                        } catch (Exception failure) {
                                            try {
                                                switcher.restoreAndReset(distinct);
                                            } catch (Exception ignored) {
                                                // The original failure is reported instead.
                                            }
                                            throw failure;
                                        }
                                    }
                                }
                            }
                            // Also reached when either process reading is blank,
                            // or when the process changed and the first reading was all digits.
                            String notStarted = context.getString(R.string.err_not_started, device.displayName());
                            Intrinsics.checkNotNullExpressionValue(notStarted, "getString(...)");
                            throw new InstallException(notStarted);
                        }
                        // Remote path: when launchers are listed as disabled, the user is notified
                        // and each one is re-enabled with pm enable. The restore and name files
                        // are then deleted, and rm -f does not fail when a file is absent.
                        List listDisabledLaunchers = switcher.listDisabledLaunchers();
                        if (!listDisabledLaunchers.isEmpty()) {
                            String reenabling = context.getString(R.string.reenable_homes);
                            Intrinsics.checkNotNullExpressionValue(reenabling, "getString(...)");
                            notifier.invoke(reenabling);
                            for (String packageName : (List<String>) listDisabledLaunchers) {
                                shell.runShell("pm enable " + packageName);
                            }
                            shell.runShell("rm -f /data/local/tmp/zalletia-restore.txt /sdcard/zalletia-restore.txt /data/local/tmp/zalletia-names.txt");
                        }
                        // The home is set and the HOME intent is sent even when nothing was
                        // re-enabled. press_home is reported only when isHomeMissing returns
                        // false.
                        switcher.setDefaultHome(device, app);
                        shell.runShell("am start -a android.intent.action.MAIN -c android.intent.category.HOME");
                        if (!switcher.isHomeMissing(device, app)) {
                            String pressHome = context.getString(R.string.press_home);
                            Intrinsics.checkNotNullExpressionValue(pressHome, "getString(...)");
                            notifier.invoke(pressHome);
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns. Its return type only lets this line be written as a throw, so
            // the compiler sees the method end here.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // E is erased, so this cast checks nothing at runtime and the Throwable leaves with its
        // own type.
        throw (E) thrown;
    }
}
