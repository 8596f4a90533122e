/*
 * Exercises the calculator app end to end under Robolectric: the resident launcher notification
 * and how each launch is logged, the delayed caption toast, screen-on and orientation, app
 * start-up, the back-key review prompt and the ad on each screen. Analytics events are read back
 * as log lines under the FirebaseAnalytics tag. App state is set or checked through the AppSetting
 * and AppState shared preferences. The main looper is driven by hand, so each step that posts work
 * is followed by an idle before its result is asserted.
 */
package com.lorrazo.android.calculator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrazo.android.calculator.engine.CalculatorNotifier;
import com.lorrazo.android.calculator.review.dialog.InjectedReviewPromptDialog;
import com.lorrazo.android.calculator.ui.activity.HistoryActivity_;
import com.lorrazo.android.calculator.ui.activity.MainActivity_;
import com.lorrazo.android.calculator.ui.activity.SettingsActivity_;

import common.android.app.util.AppLinks;
import common.android.app.util.LinkType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppCase {
    private final CalculatorApp app = (CalculatorApp) RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Collects the message of each line logged under the FirebaseAnalytics tag, oldest first, so a
     * test can check the latest event with get(size() - 1) or search for any earlier one.
     */
    private static List<String> events() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Looks up the resident notification by its id 10001; a null result means it is not posted,
     * which the tests for the off setting rely on.
     */
    private Notification resident() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10001);
    }

    @Test
    public void residentNotificationOpensMainFromNotification() {
        // Setting up the main screen posts the resident notification, which must be ongoing, on
        // the launcher channel and titled with the launch_calculator string.
        ActivityController<MainActivity_> running = Robolectric.buildActivity(MainActivity_.class).setup();
        Notification notification = resident();
        assertEquals("launcher", notification.getChannelId());
        assertEquals(app.getString(R.string.launch_calculator), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The saved intent is the one a tap would deliver: it must target the main screen and
        // carry the from-notification extra.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity_.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(CalculatorNotifier.EXTRA_LAUNCH_FROM_NOTIFICATION, false));
        // Both a fresh start and a new intent to the already running screen must log
        // from_notification; the second check reads the latest event, so newIntent must log an
        // event of its own.
        Robolectric.buildActivity(MainActivity_.class, intent).setup();
        assertTrue(events().contains("launch item_id=from_notification"));
        running.newIntent(intent);
        assertEquals("launch item_id=from_notification", events().get(events().size() - 1));
    }

    @Test
    public void launchesFromLauncherAndHistoryAreLoggedAsSuch() {
        Robolectric.setupActivity(MainActivity_.class);
        assertEquals("launch item_id=from_launcher", events().get(events().size() - 1));

        // The history flag wins over the notification extra: even with the extra set to true, the
        // launch is logged as from_history.
        Intent fromHistory = new Intent(app, MainActivity_.class)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                .putExtra(CalculatorNotifier.EXTRA_LAUNCH_FROM_NOTIFICATION, true);
        Robolectric.buildActivity(MainActivity_.class, fromHistory).setup();
        assertEquals("launch item_id=from_history", events().get(events().size() - 1));
    }

    @Test
    public void residentNotificationIsCancelledWhenSettingOff() {
        Robolectric.setupActivity(MainActivity_.class);
        assertNotNull(resident());
        // commit() writes synchronously, so the next start reads the new value and cancels the
        // notification the first start posted.
        prefs("AppSetting").edit().putBoolean("isNotificationResidentEnabled", false).commit();
        Robolectric.setupActivity(MainActivity_.class);
        assertNull(resident());
    }

    @Test
    public void bootShowsOrCancelsNotificationBySetting() {
        // The boot broadcast is handled on the main looper, so idle() runs it before the
        // notification is checked; the same broadcast with the setting off leaves no notification.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("launcher", resident().getChannelId());

        prefs("AppSetting").edit().putBoolean("isNotificationResidentEnabled", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(resident());
    }

    /** Waits for the background remote-config fetch to hand its result to the main looper. */
    private static void awaitFetch() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long before = android.os.SystemClock.uptimeMillis();
        // Polls for up to 200 rounds of 50 ms, about ten seconds of real time, because the fetch
        // result comes from another thread and only real sleeping lets it arrive; if nothing
        // qualifies, the loop just ends and the caller's assertions decide.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            looper.idle();
            // The fetch counts as handled once the next queued task lies at least 4000 ms after
            // the starting uptime, the caption delay checked below.
            if (looper.getNextScheduledTaskTime().toMillis() >= before + 4000) {
                return;
            }
        }
    }

    @Test
    public void captionShowsOnceFourSecondsAfterStart() throws Exception {
        Robolectric.setupActivity(MainActivity_.class);
        awaitFetch();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 3900 ms stays short of the delay and shows no toast; 200 ms more, 4100 ms in all, passes
        // it, and showing the caption also stores hasExplainedNotificationResident.
        looper.idleFor(Duration.ofMillis(3900));
        assertEquals(0, ShadowToast.shownToastCount());
        looper.idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.explain_for_launching_from_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs("AppState").getBoolean("hasExplainedNotificationResident", false));

        // Once that flag is stored, a second start shows nothing new even after five seconds, so
        // the toast count stays at one.
        Robolectric.setupActivity(MainActivity_.class);
        awaitFetch();
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void keepsScreenOnWhileResumedAndLocksPhonesToPortrait() {
        prefs("AppSetting").edit().putBoolean("isKeepScreenOn", true).commit();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = controller.get();
        assertTrue(keepsScreenOn(main));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        // Pausing clears FLAG_KEEP_SCREEN_ON, and resuming after the setting was turned off does
        // not set it again, so the setting is read on each resume.
        controller.pause();
        assertFalse(keepsScreenOn(main));

        prefs("AppSetting").edit().putBoolean("isKeepScreenOn", false).commit();
        controller.resume();
        assertFalse(keepsScreenOn(main));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsMayRotate() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        // With the sw600dp qualifier the screen counts as a tablet and leaves the orientation
        // unspecified instead of locking it to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    private static boolean keepsScreenOn(MainActivity_ main) {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void appStartRunsServicesRecordsStateAndSeedsOnce() throws Exception {
        SharedPreferences state = prefs("AppState");
        // By the time the test body runs, start-up has recorded 15 as the previous app version,
        // stored existFormatterLimit and seeded one calculator row.
        assertEquals(15, state.getInt("previousAppVersion", 0));
        assertTrue(state.contains("existFormatterLimit"));
        assertEquals(1, calculatorRows());
        assertNotNull(app.getAnalytics());

        // Again on the same database, with the once-only stand-ins forgotten so each start shows in the log.
        ShadowLog.clear();
        // Clearing each static instance field lets the second initializeApp run their start-up
        // again and log under its tag; the row count stays at one, so seeding happens once per
        // database.
        forgetInstance(com.google.firebase.FirebaseApp.class);
        forgetInstance(io.fabric.sdk.android.Fabric.class);
        app.initializeApp();
        assertEquals(1, calculatorRows());
        for (String tag : new String[] {"FirebaseApp", "Fabric", "OneSignal", "MobileAds"}) {
            assertFalse(tag, ShadowLog.getLogsForTag(tag).isEmpty());
        }
        assertTrue(ShadowLog.getLogsForTag("Fabric").get(0).msg.endsWith("Crashlytics"));
    }

    private static void forgetInstance(Class<?> standIn) throws Exception {
        // setAccessible reaches the private static field named instance; the null receiver works
        // because the field is static.
        Field instance = standIn.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private int calculatorRows() {
        // COUNT(*) always yields exactly one row, so moveToFirst() succeeds and column 0 is the
        // count; try-with-resources closes the cursor.
        try (Cursor cursor = app.getDatabase().query("SELECT COUNT(*) FROM calculator", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Computed once when the class loads, so every test sees 172,800,000 ms, two days, before that
     * moment; the L on the last factor makes the product a long.
     */
    private static final long TWO_DAYS_AGO = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and presses keys on it, the first calculation dated as given (0: not stored). */
    private MainActivity_ calculate(long firstCalculateDate, String keys) {
        if (firstCalculateDate != 0) {
            prefs("AppState").edit().putLong("firstCalculateDate", firstCalculateDate).commit();
        }
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        new Keypad(main).press(keys);
        return main;
    }

    private static AlertDialog click(AlertDialog dialog, int button) {
        // Clicking posts the next dialog, so idle() must run before reading it; assertNotSame
        // guards against reading back the dialog that was just clicked.
        dialog.getButton(button).performClick();
        idle();
        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, next);
        return next;
    }

    private List<String> answers() {
        List<String> lines = new ArrayList<>();
        for (String event : events()) {
            // Keeps only review and feedback events, in logged order, so launch events do not
            // disturb the list comparisons.
            if (event.startsWith("review ") || event.startsWith("feedback ")) {
                lines.add(event);
            }
        }
        return lines;
    }

    @Test
    public void backShowsReviewPromptWhenDue() {
        // Two calculations with the first one two days back make the prompt due: back then shows
        // it instead of finishing, removes firstCalculateDate and logs review ask.
        MainActivity_ main = calculate(TWO_DAYS_AGO, "1+1=2+2=");
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        boolean prompted = false;
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            prompted |= fragment instanceof InjectedReviewPromptDialog;
        }
        assertTrue(prompted);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs("AppState").contains("firstCalculateDate"));
        assertEquals(Arrays.asList("review item_id=ask"), answers());
    }

    @Test
    public void backClosesMemoPanelFirstAndOtherwiseFinishesUnlessDue() {
        prefs("AppSetting").edit().putBoolean("isQuickMemoEnabled", true).commit();
        // With quick memo on, the panel is open after a result; the first back only closes it,
        // neither finishing nor touching firstCalculateDate, though a prompt would otherwise be
        // due.
        MainActivity_ main = calculate(TWO_DAYS_AGO, "1+1=2+2=");
        View panel = main.findViewById(R.id.vg_history_title);
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());
        assertTrue(prefs("AppState").contains("firstCalculateDate"));
        prefs("AppSetting").edit().putBoolean("isQuickMemoEnabled", false).commit();

        // Each of the next three screens misses one condition (a single calculation, no stored
        // first date, or isReviewAskable false), and back finishes it without any review or
        // feedback event.
        MainActivity_ oneCalculation = calculate(TWO_DAYS_AGO, "1+1=");
        oneCalculation.onBackPressed();
        assertTrue(oneCalculation.isFinishing());

        prefs("AppState").edit().clear().commit();
        MainActivity_ firstDay = calculate(0, "1+1=2+2=");
        firstDay.onBackPressed();
        assertTrue(firstDay.isFinishing());

        prefs("AppState").edit().putBoolean("isReviewAskable", false).commit();
        MainActivity_ notAskable = calculate(TWO_DAYS_AGO, "1+1=2+2=");
        notAskable.onBackPressed();
        assertTrue(notAskable.isFinishing());
        assertTrue(answers().isEmpty());
    }

    @Test
    public void reviewPromptYesOpensReviewPage() {
        MainActivity_ main = calculate(TWO_DAYS_AGO, "1+1=2+2=");
        main.onBackPressed();
        idle();
        // Positive on the first dialog opens a second one whose neutral button reads
        // pending_write; its positive button opens the review page with ACTION_VIEW and stores
        // isReviewAskable false.
        AlertDialog review = click((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.pending_write), review.getButton(BUTTON_NEUTRAL).getText().toString());
        review.getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(AppLinks.getUrl(LinkType.REVIEW), started.getDataString());
        assertFalse(prefs("AppState").getBoolean("isReviewAskable", true));
        assertEquals(Arrays.asList("review item_id=ask", "review item_id=show", "review item_id=yes"), answers());
    }

    /** Shows the prompt again on the same screen, which keeps its two calculations. */
    private AlertDialog prompt(MainActivity_ main) {
        // Restoring the date and isReviewAskable makes the same screen due again, because showing
        // the prompt removed the date and some answers clear askable.
        prefs("AppState").edit().putLong("firstCalculateDate", TWO_DAYS_AGO).putBoolean("isReviewAskable", true).commit();
        main.onBackPressed();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private boolean askable() {
        return prefs("AppState").getBoolean("isReviewAskable", true);
    }

    @Test
    public void reviewPromptOtherAnswers() {
        MainActivity_ main = calculate(TWO_DAYS_AGO, "1+1=2+2=");
        // Trace of the four rounds: negative then positive opens the feedback URL and clears
        // askable; positive then neutral keeps it true; negative then negative clears it; positive
        // then cancelling the second dialog leaves it false and logs nothing after show.
        click(prompt(main), BUTTON_NEGATIVE).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AppLinks.getFeedbackUrl(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(askable());

        click(prompt(main), BUTTON_POSITIVE).getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(askable());
        click(prompt(main), BUTTON_NEGATIVE).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(askable());
        click(prompt(main), BUTTON_POSITIVE).cancel();
        idle();
        assertFalse(askable());
        assertEquals(Arrays.asList("review item_id=ask", "feedback item_id=show", "feedback item_id=yes",
                "review item_id=ask", "review item_id=show", "review item_id=later",
                "review item_id=ask", "feedback item_id=show", "feedback item_id=never",
                "review item_id=ask", "review item_id=show"), answers());
    }

    private static void assertAd(android.app.Activity activity) {
        FrameLayout ad = activity.findViewById(R.id.ad_admob);
        // The cast reads the container's first child, so a container that is empty or holds
        // another view type fails the test.
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void everyScreenShowsItsAd() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        assertAd(main);
        // The history screen is built from the intent the main menu started, so it gets whatever
        // extras the main screen put in.
        shadowOf(main).clickMenuItem(R.id.menu_history);
        Intent history = shadowOf(main).getNextStartedActivity();
        assertAd(Robolectric.buildActivity(HistoryActivity_.class, history).setup().get());
        assertAd(Robolectric.setupActivity(SettingsActivity_.class));
    }
}
