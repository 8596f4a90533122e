/*
 * Drives the settings screen the way a user reaches it, from the main screen's menu, then changes
 * or clicks its preferences. Each test returns to the main screen to see the setting take effect
 * on the keypad, the window or the notification. open() and back() pause and resume the same
 * main-screen controller around the settings activity, so they are called in pairs. Changes go
 * through each preference's change listener before the value is set. Analytics events are read
 * from the FirebaseAnalytics log tag, and values are checked in the AppSetting and AppState shared
 * preferences.
 */
package com.lorrazo.android.calculator;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrazo.android.calculator.ui.activity.MainActivity_;
import com.lorrazo.android.calculator.ui.activity.SettingsActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppCase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * These fields are filled by open(), so pref, change, click and back need open() to have run
     * first.
     */
    private ActivityController<MainActivity_> main;
    private SettingsActivity_ screen;
    private PreferenceFragment fragment;

    /** Opens the settings from the main screen's menu, as a user does. */
    private void open() {
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity_.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused while the settings are built, as under a started activity;
        // back() resumes it so its resume sees the changed settings.
        main.pause();
        screen = Robolectric.buildActivity(SettingsActivity_.class, intent).setup().get();
        idle();
        // The preference fragment is looked up by its container id once the settings activity is
        // set up and idle.
        fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.fragment_settings);
    }

    /** Leaves the settings and returns to the main screen. */
    private Keypad back() {
        // Finishing the settings and resuming the main controller mirrors returning to it; the
        // returned Keypad drives that same main screen.
        screen.finish();
        main.resume();
        idle();
        return new Keypad(main.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /** Changes a preference the way the platform does on a user's edit. */
    private void change(String key, Object value) {
        Preference p = pref(key);
        // The listener sees the new value before it is stored, as the platform calls it; only on
        // true is the value applied with the setter for the preference's type. A refused value
        // leaves the preference untouched. The value must be a Boolean for two-state preferences
        // and a String otherwise, or the cast fails.
        if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            if (p instanceof TwoStatePreference) {
                ((TwoStatePreference) p).setChecked((Boolean) value);
            } else if (p instanceof ListPreference) {
                ((ListPreference) p).setValue((String) value);
            } else {
                ((EditTextPreference) p).setText((String) value);
            }
        }
    }

    private void click(String key) {
        Preference p = pref(key);
        // Calls the click listener directly; a preference without one throws NullPointerException
        // here.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Builds the setting-change event line; for example, changed("is000Enabled:true") gives
     * use_feature content=is000Enabled:true group_id=setting item_id=change.
     */
    private static String changed(String content) {
        return "use_feature content=" + content + " group_id=setting item_id=change";
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
    }

    private SharedPreferences state() {
        return app.getSharedPreferences("AppState", Context.MODE_PRIVATE);
    }

    @Test
    public void opensFromMenuShowingStoredValues() {
        // Stored ints are shown by their labels (0 as Round up, 6 as Round half even) and numbers
        // as plain text.
        settings().edit().putInt("decimalScale", 3).putInt("roundingMode", 0)
            .putFloat("taxPercentage", 8.5f).putInt("taxRoundingMode", 6).commit();
        open();
        assertEquals("3", pref("decimalScale").getSummary());
        assertEquals("Round up", pref("roundingMode").getSummary());
        assertEquals("8.5", pref("taxPercentage").getSummary());
        assertEquals("Round half even", pref("taxRoundingMode").getSummary());
    }

    @Test
    public void zeroZeroZeroSwitchRelabelsTheKey() {
        open();
        change("is000Enabled", true);
        assertEquals(changed("is000Enabled:true"), lastEvent());
        Keypad keypad = back();
        assertEquals("000", keypad.text(R.id.btn_00));
        assertEquals("5,000", keypad.press("5z").display());
    }

    @Test
    public void vibrateSwitchStopsKeyVibration() {
        open();
        change("isVibrateEnabled", false);
        assertEquals(changed("isVibrateEnabled:false"), lastEvent());
        back().press("1");
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // open() builds a new main controller, so the current one is paused first to keep the
        // pause and resume calls paired.
        main.pause();
        open();
        change("isVibrateEnabled", true);
        back().press("1");
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void keepScreenOnSwitchKeepsTheMainScreenOn() {
        open();
        change("isKeepScreenOn", true);
        assertEquals(changed("isKeepScreenOn:true"), lastEvent());
        back();
        int flags = main.get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void quickMemoSwitchOpensTheMemoAfterAResult() {
        open();
        change("isQuickMemoEnabled", true);
        assertEquals(changed("isQuickMemoEnabled:true"), lastEvent());
        back().press("1+2=");
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.vg_history_title).getVisibility());
    }

    @Test
    public void indianSeparatorGroupsInLakhs() {
        open();
        change("isIndianSeparatorEnabled", true);
        assertEquals(changed("isIndianSeparatorEnabled:true"), lastEvent());
        assertEquals("12,34,567", back().press("1234567").display());
    }

    @Test
    public void decimalScaleAndRoundingModeApplyToDivisionAndRoot() {
        open();
        // Entries arrive as strings but are stored as the ints 2 and 1, and logged under
        // snake_case names with the mode's label. With two places and rounding down, 2 / 3 =
        // 0.666… shows as 0.66.
        change("decimalScale", "2");
        assertEquals("2", pref("decimalScale").getSummary());
        assertEquals(changed("decimal_scale:2"), lastEvent());
        change("roundingMode", "1");
        assertEquals("Round down", pref("roundingMode").getSummary());
        assertEquals(changed("rounding_mode:Round down"), lastEvent());
        assertEquals(2, settings().getAll().get("decimalScale"));
        assertEquals(1, settings().getAll().get("roundingMode"));
        Keypad keypad = back();
        assertEquals("0.66", keypad.press("2/3=").display());
        assertEquals("2.82", keypad.press("a8r").display());
    }

    @Test
    public void taxPercentageAndRoundingApplyToTaxKeys() {
        open();
        change("taxPercentage", "8");
        assertEquals("8", pref("taxPercentage").getSummary());
        assertEquals(changed("tax_percentage:8"), lastEvent());
        // 8 percent is stored as the float 8.0, and rounding mode 0 as an int. Rounding up, 1234
        // plus 8 percent, 1332.72, shows as 1,333, and 1333 without the tax, 1234.26, shows as
        // 1,235.
        change("taxRoundingMode", "0");
        assertEquals("Round up", pref("taxRoundingMode").getSummary());
        assertEquals(changed("tax_rounding_mode:Round up"), lastEvent());
        assertEquals(8f, settings().getAll().get("taxPercentage"));
        assertEquals(0, settings().getAll().get("taxRoundingMode"));
        Keypad keypad = back();
        assertEquals("1,333", keypad.press("1234i").display());
        assertEquals("1,235", keypad.press("a1333o").display());
    }

    @Test
    public void emptyDecimalScaleOrTaxPercentageIsRefused() {
        open();
        int events = ShadowLog.getLogsForTag("FirebaseAnalytics").size();
        // Both empty entries are refused: the stored values and summaries keep the defaults 10 and
        // 10.0, and the analytics log gains no line.
        change("decimalScale", "");
        change("taxPercentage", "");
        assertEquals("10", pref("decimalScale").getSummary());
        assertEquals("10.0", pref("taxPercentage").getSummary());
        assertEquals(10, settings().getAll().get("decimalScale"));
        assertEquals(10f, settings().getAll().get("taxPercentage"));
        assertEquals(events, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void residentNotificationSwitchShowsOrCancelsAtOnce() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        open();
        assertNotNull(shadowOf(manager).getNotification(10001));
        // The switch acts at once on the notification with id 10001, before any return to the main
        // screen.
        change("isNotificationResidentEnabled", false);
        assertNull(shadowOf(manager).getNotification(10001));
        assertEquals(changed("isNotificationResidentEnabled:false"), lastEvent());
        change("isNotificationResidentEnabled", true);
        assertNotNull(shadowOf(manager).getNotification(10001));
    }

    private void installSharingApp(String packageName, String action, String scheme) throws Exception {
        // Registers an activity named after the package whose filter matches the action with
        // either a data scheme or, when scheme is null, text/plain. CATEGORY_DEFAULT is needed
        // because startActivity adds it to implicit intents, so a filter without it would not
        // match.
        ComponentName activity = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(action);
        if (scheme == null) {
            filter.addDataType("text/plain");
        } else {
            filter.addDataScheme(scheme);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void recommendEntriesStartTheirShareAndRaiseTheHistoryLimit() throws Exception {
        String[][] entries = {
            {"recommend", null, "recommend"},
            {"recommendWithEmail", null, "recommend_with_email"},
            {"recommendWithFacebook", "com.facebook.katana", "recommend_with_facebook"},
            {"recommendWithFacebookMessenger", "com.facebook.orca", "recommend_with_facebook_messenger"},
            {"recommendWithLine", "jp.naver.line.android", "recommend_with_line"},
            {"recommendWithWhatsApp", "com.whatsapp", "recommend_with_whatsapp"},
            {"recommendWithKakaoTalk", "com.kakao.talk", "recommend_with_kakaotalk"},
        };
        // A mailto handler serves the email entry, and a text/plain sender is installed for each
        // entry that names a package.
        installSharingApp("com.example.mail", Intent.ACTION_SENDTO, "mailto");
        for (String[] entry : entries) {
            if (entry[1] != null) {
                installSharingApp(entry[1], Intent.ACTION_SEND, null);
            }
        }
        open();
        // The expected limit starts at 10 and each share adds 10, so after the seven entries
        // maxHistoryCount is 80 and isMaxHistoryCountIncreased is set.
        int limit = 10;
        for (String[] entry : entries) {
            click(entry[0]);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertNotNull(entry[0], started);
            if (entry[1] != null) {
                assertEquals(entry[1], started.getPackage());
            }
            assertEquals("use_feature content=" + entry[2] + " group_id=setting item_id=click", lastEvent());
            limit += 10;
            assertEquals(entry[0], limit, state().getInt("maxHistoryCount", 0));
        }
        assertTrue(state().getBoolean("isMaxHistoryCountIncreased", false));
    }

    @Test
    public void recommendRaisesNothingWithoutAnAppOrAtTheLimit() throws Exception {
        open();
        // With no app for the action, nothing starts, a snackbar shows err_activity_not_found, and
        // neither history-count key is written.
        click("recommendWithWhatsApp");
        assertNull(shadowOf(screen).getNextStartedActivity());
        TextView snackbar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.err_activity_not_found), snackbar.getText().toString());
        assertFalse(state().contains("maxHistoryCount"));
        assertFalse(state().contains("isMaxHistoryCountIncreased"));

        installSharingApp("com.whatsapp", Intent.ACTION_SEND, null);
        // A count this close to Integer.MAX_VALUE is not raised: a toast warns of the maximum, and
        // both keys stay as they were.
        state().edit().putInt("maxHistoryCount", Integer.MAX_VALUE - 1005).commit();
        click("recommendWithWhatsApp");
        assertEquals(app.getString(R.string.warn_max_history_count_reached_to_max), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MAX_VALUE - 1005, state().getInt("maxHistoryCount", 0));
        assertFalse(state().contains("isMaxHistoryCountIncreased"));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        open();
        click("privacyPolicy");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(app.getString(R.string.privacy_policy_url), started.getDataString());
    }

    @Test
    public void unavailablePreferencesAreRemoved() {
        // Without a vibrator and with notifications disabled, the two matching switches are
        // removed, and so is the history entry, while the other switches remain.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        open();
        assertNull(pref("isVibrateEnabled"));
        assertNull(pref("isNotificationResidentEnabled"));
        assertNull(pref("history"));
        assertNotNull(pref("isKeepScreenOn"));
        assertNotNull(pref("isQuickMemoEnabled"));
        assertNotNull(pref("isIndianSeparatorEnabled"));
    }

    @Test
    public void consumptionTaxIsDroppedInJapanAndIndia() {
        // Locale.setDefault changes JVM-wide state, so the previous default is restored in
        // finally; open() runs again for each locale so the screen is built under it.
        Locale saved = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {Locale.JAPAN, new Locale("en", "IN")}) {
                Locale.setDefault(locale);
                open();
                assertNull(locale.toString(), pref("consumptionTax"));
                assertNull(locale.toString(), pref("taxPercentage"));
            }
            Locale.setDefault(Locale.US);
            open();
            assertNotNull(pref("consumptionTax"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
