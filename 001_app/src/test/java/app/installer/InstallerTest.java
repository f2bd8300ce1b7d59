/*
 * Drives MainActivity under Robolectric through its screens without any TV. Each test starts from
 * the home screen that openHome opens. It then taps visible texts, or calls the activity's screen
 * methods and tasks directly, and checks the result by the texts that ScreenHelper gathers from
 * visible views. Work that runs on activity.executor is awaited by blocking on an empty task
 * queued behind it, and the main looper is then idled so the screen changes it posted take effect.
 * The activity and controller come from ScreenHelper, which destroys them after each test.
 */
package app.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalletia.installer.MainActivity;
import com.zalletia.installer.R;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The installer's screens, reached the way its own buttons and jobs reach them. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest extends ScreenHelper {
    /**
     * Runs before every test, so each one begins on the home screen of an activity whose Intent
     * carries no extras.
     */
    @Before
    public void openHome() {
        open(new Intent());
    }

    @Test
    public void touchHomeShowsTitleChipsAndEachButtonReachesItsScreen() {
        assertTrue(texts().containsAll(Arrays.asList("AK TV", s(R.string.chip_online), s(R.string.chip_searching))));
        // button text -> a text that only its screen shows
        String[][] routes = {
                {s(R.string.btn_install), s(R.string.S_connect)},
                {s(R.string.btn_restore), s(R.string.S_connect)},
                {s(R.string.btn_checklist), s(R.string.pay_title)},
                {"\ud83d\udcd6  " + s(R.string.btn_guide), s(R.string.guide_step6)},
                {s(R.string.link_setup), s(R.string.set_apply_hint)},
        };
        // For each route: tap the button, expect the marker text of its screen, go back, and
        // expect the home chip again. This shows that back returns to home and does not leave the
        // previous screen on top.
        for (String[] route : routes) {
            click(route[0]);
            assertTrue(route[0], texts().contains(route[1]));
            activity.onBackPressed();
            assertTrue(texts().contains(s(R.string.chip_searching)));
        }
        // Install and restore open the same connect screen, so only the mode field tells the two
        // apart.
        click(s(R.string.btn_restore));
        assertEquals(OperationMode.RESTORE, activity.mode);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvHomeShowsItsRowsAndTheSetupLinkReachesTheChecklist() {
        // The television qualifier makes isLargeScreen true, so home shows the TV rows and chips
        // in place of the phone buttons.
        assertTrue(activity.isLargeScreen());
        assertTrue(texts().containsAll(Arrays.asList("AK TV", s(R.string.chip_remote), s(R.string.chip_adb), s(R.string.chip_play),
                s(R.string.tv_install_title), s(R.string.btn_restore))));
        click(s(R.string.link_setup));
        assertTrue(texts().containsAll(Arrays.asList(s(R.string.set_dev_title), s(R.string.set_adb_title), s(R.string.set_play_title))));
        activity.onBackPressed();
        // On a TV, the install row leads to the pairing approval text, not to the connect screen
        // that the phone's install button opens.
        click(s(R.string.tv_install_title));
        assertTrue(texts().contains(s(R.string.approve_pairing)));
    }

    @Test
    public void flowScreensOpenFromTheCallsThatLeadToThem() throws Exception {
        // A TLS service without a connect port needs pairing by code first.
        activity.startConnection(new FoundService("tv.local", 0, "Living room", true, 37123));
        // A TLS service whose connect port is 0 goes to pairing, with its pairing port 37123
        // already filled into the port field.
        assertTrue(texts().contains(s(R.string.pair_title)));
        assertEquals("37123", field(R.string.port_hint).getText().toString());

        DeviceInfo tv = new DeviceInfo(33, "Acme", "X1", "13", DeviceKind.TV, "", "", true, false);
        // Invoked on the test thread, the task shows the done screen. Its subtitle joins maker and
        // model with a space.
        new ProgressTask(activity, tv, Edition.GLOBAL_SCREENS, 3).invoke();
        assertTrue(texts().contains(activity.getString(R.string.done_subtitle, "Acme X1")));
        // Tidying up needs a TV connection; without one the job ends on the error screen.
        click(s(R.string.btn_tidy));
        assertTrue(texts().contains(s(R.string.reading_apps)));
        // Blocks until the empty task queued behind the tidy job has run. The looper idle that
        // follows then applies the error screen the job posted.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains(activity.getString(R.string.S_failed_reason, "no TV")));
        click(s(R.string.got_it));
        assertTrue(texts().contains(s(R.string.chip_searching)));

        // The connected TV's screen: an unknown kind must be chosen before installing.
        DeviceInfo box = new DeviceInfo(30, "Acme", "B2", "11", DeviceKind.BOX, "", "", false, false);
        // The BOX device lands on mode_unknown. Tapping the TV mode then shows that mode with a
        // prefix, marking the choice as fixed.
        new ActionTask(activity, null, box, new ArrayList(), new ArrayList()).invoke();
        assertTrue(texts().contains(s(R.string.mode_unknown)));
        click(s(R.string.mode_tv));
        assertTrue(texts().contains("\ud83d\udd12  " + s(R.string.mode_tv)));
        // The single-list form of ActionTask, given an empty list, ends on restore_none.
        new ActionTask(activity, null, tv, new ArrayList()).invoke();
        assertTrue(texts().contains(s(R.string.restore_none)));

        // With false, MessageAction shows both the restore failure title and its hint.
        new MessageAction(activity, false).invoke();
        assertTrue(texts().containsAll(Arrays.asList(s(R.string.restore_failed), s(R.string.restore_failed_hint))));
    }

    @Test
    public void catalogueWalksEachAppToTheSummary() {
        List<HostCandidate> apps = Arrays.asList(new HostCandidate("com.tv.news", "News", "", true),
                new HostCandidate("com.tv.game", "Game", "", false));
        // Neither a switcher nor a device is needed, since nothing runs on a TV here. The boolean
        // array has one slot per app, and 0 opens the first page.
        activity.showItemPage(null, null, Edition.GLOBAL_BOX, apps, 0, new boolean[2]);
        // Shows page 1 of 2.
        assertTrue(texts().contains(activity.getString(R.string.catalog_step, 1, 2)));
        // Choosing News moves on to Game. Skipping Game ends the walk on the summary, which counts
        // one chosen app and lists only News.
        click("\u2713  " + s(R.string.catalog_install));
        assertTrue(texts().contains("Game"));
        click("\u2715  " + s(R.string.catalog_skip));
        assertTrue(texts().containsAll(Arrays.asList(s(R.string.summary_title), activity.getString(R.string.summary_done_part, 1), "News")));
        assertFalse(texts().contains("Game"));
        // Tapping a chosen app takes it off the list.
        click(s(R.string.catalog_row_remove));
        // Removing the only chosen app leaves the empty-list text.
        assertTrue(texts().contains(s(R.string.list_empty)));
    }

    @Test
    public void payCodeOpensOnlyThePageOfAWellFormedCode() {
        activity.showPayScreen(null);
        // The pay screen's one field, for the code.
        EditText code = one(EditText.class);
        // "ak 1" is refused with pay_bad_code. If it had opened a page, getNextStartedActivity
        // below would return that page instead, so it also proves nothing was opened.
        code.setText("ak 1");
        click(s(R.string.pay_open_code));
        assertTrue(texts().contains(s(R.string.pay_bad_code)));
        // "ak12345x" is accepted. The page opened carries the code in upper case, with a dash
        // after the letters and the trailing x dropped.
        code.setText("ak12345x");
        click(s(R.string.pay_open_code));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://pay.example/AK-12345", opened.getDataString());
    }

    @Test
    public void payButtonOpensThePaymentPage() {
        click(s(R.string.btn_checklist));
        click(s(R.string.pay_now));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The plain pay button opens payBaseUrl unchanged, with no code appended.
        assertEquals(activity.payBaseUrl, opened.getDataString());
    }

    @Test
    public void errorsAreDescribedByTheirCause() {
        // describeError chooses its text from the cause type or from words in the message: a
        // ConnectException cause, "Unauthorized", "timed out" and EHOSTUNREACH each map to their
        // own string.
        assertEquals(s(R.string.S_err_net), activity.describeError(new IOException("x", new ConnectException("ECONNREFUSED"))));
        assertEquals(s(R.string.S_err_pair), activity.describeError(new IOException("Unauthorized")));
        assertEquals(s(R.string.S_err_timeout), activity.describeError(new IOException("connect timed out")));
        assertEquals(s(R.string.S_err_unreachable), activity.describeError(new IOException("EHOSTUNREACH")));
        // An InstallException's message is shown as is, while any other exception becomes the
        // failure text naming its simple class name.
        assertEquals("told as is", activity.describeError(new InstallException("told as is")));
        assertEquals(activity.getString(R.string.S_failed_reason, "IllegalStateException"), activity.describeError(new IllegalStateException()));
    }

    @Test
    public void arabicIsUsedOnceChosen() {
        // The language is read from the "installer" preferences when the activity starts. It is
        // therefore committed before a second activity is built, because the one from openHome
        // started earlier.
        RuntimeEnvironment.getApplication().getSharedPreferences("installer", 0).edit().putString("lang", "ar").commit();
        MainActivity arabic = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(arabic.isArabic());
        assertEquals("تثبيت AK TV", arabic.getString(R.string.btn_install));
    }
}
