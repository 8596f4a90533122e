/*
 * Exercises the main calculator screen through its real buttons, hardware key events, long-press,
 * clipboard and options menu. Results are read from the display and status labels. Each test calls
 * start to build and resume MainActivity_ and wrap it in a Keypad. Setting tests write the
 * "AppSetting" preferences, then pause and resume or start the screen so it reads them.
 * Calculation errors are checked through the messages Robolectric captures under the
 * FirebaseAnalytics tag. Work posted to the main looper is run with idle before menus or the
 * clipboard are read.
 */
package com.lorrazo.android.calculator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.android.calculator.ui.activity.MainActivity_;
import com.lorrazo.android.calculator.ui.fragment.CalculatorFragment;
import com.lorrazo.android.calculator.ui.view.FontButton;
import com.lorrazo.android.calculator.ui.view.FontTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calculator keypad, driven through the real buttons (and hardware keys) of MainActivity_.
 */
public class KeypadTest extends AppCase {
    private ActivityController<MainActivity_> controller;
    private MainActivity_ activity;
    private Keypad keypad;

    /**
     * The controller is kept so a test can pause, resume or recreate the same activity later.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        keypad = new Keypad(activity);
    }

    private String press(String keys) {
        return keypad.press(keys).display();
    }

    private String text(int id) {
        return keypad.text(id);
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void setting(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the activity next reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSetting", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases each hardware key; returns the display. */
    private String keys(int... codes) {
        // Sends ACTION_DOWN then ACTION_UP per code, one full press each.
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
        }
        return keypad.display();
    }

    private static List<String> errorsLogged() {
        List<String> errors = new ArrayList<>();
        // Keeps only messages starting with calculation_error, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("calculation_error")) {
                errors.add(item.msg);
            }
        }
        return errors;
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private Menu menuWithClip(String clip) {
        clipboard().setPrimaryClip(ClipData.newPlainText("test", clip));
        // The options menu is rebuilt to reflect the new clip; idle runs the posted rebuild before
        // the menu is read.
        activity.invalidateOptionsMenu();
        idle();
        return shadowOf(activity).getOptionsMenu();
    }

    private CalculatorFragment fragment() {
        // Looked up on each call, since recreate replaces the fragment with a new instance.
        return (CalculatorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_calculator);
    }

    @Test
    public void entryGroupsThousandsKeepsTheFractionAndTypes000WhenSet() {
        start();
        // Grouping is applied while typing, not only to results.
        assertEquals("1,234,567", press("1234567"));
        assertEquals(".", text(R.id.btn_dot));
        // a clears all first, and z is the 00 key; typed fraction zeros are kept, so 12, 00, .50
        // reads 1,200.50.
        assertEquals("1,200.50", press("a12z.50"));

        setting("is000Enabled", true);
        // Pause and resume let the screen pick up is000Enabled, after which the same key types
        // three zeros.
        controller.pause().resume();
        assertEquals("000", text(R.id.btn_00));
        assertEquals("12,000", press("a12z"));
    }

    @Test
    public void entryRules() {
        start();
        // A leading dot gets a 0, and a second dot in the same number is ignored.
        assertEquals("0.5", press(".5"));
        assertEquals("0.5", press("."));
        // After =, a digit starts a new entry instead of appending to the result 5.
        assertEquals("7", press("a2+3=7"));
        // Deleting the only digit of -5 leaves 0, not a bare sign.
        assertEquals("0", press("a5sd"));
    }

    @Test
    @Config(qualifiers = "sv-rSE")
    public void swedishDecimalKeyAndMinusSign() {
        start();
        // Under sv-SE the decimal key shows a comma, grouping uses a no-break space, and the
        // display writes U+2212 for minus.
        assertEquals(",", text(R.id.btn_dot));
        assertEquals("1\u00a0234,5", press("1234.5"));
        assertEquals("\u22121\u00a0234,5", press("s"));
        // 5 - 8 = -3, M+ stores it and MRC recalls it with the locale's minus sign.
        assertEquals("\u22123", press("a5-8=pm"));
    }

    @Test
    public void arithmeticChainsLeftToRightAndShowsThePendingOperator() {
        start();
        press("2+");
        // The pending operator is shown in the status label until the next step.
        assertTrue(shown(R.id.label_status_command));
        assertEquals("+", text(R.id.label_status_command));
        // Operators apply left to right, so 2+3* shows 5 and ×4= then gives 20.
        assertEquals("5", press("3*"));
        assertEquals("\u00d7", text(R.id.label_status_command));
        assertEquals("20", press("4="));
        // 9-4 is done before /2, so the result is (9-4)/2 = 2.5, not 9-2 = 7.
        assertEquals("2.5", press("9-4/2="));
        assertEquals("-1", press("2+-3="));
    }

    @Test
    public void divideByZeroShowsErrorAndIgnoresAllButClearKeys() {
        start();
        assertEquals("Error", press("1/0="));
        // Once in error, every key except C and AC leaves Error shown and sets no memory.
        assertEquals("Error", press("5.z+-*/=%rdsgmpnio"));
        assertFalse(shown(R.id.label_status_memory));
        // C clears only the error entry; the pending 1 ÷ remains, so 5= gives 1/5 = 0.2.
        assertEquals("0.2", press("c5="));
        assertEquals("Error", press("1/0="));
        // AC clears everything, so 5= is just 5.
        assertEquals("5", press("a5="));
        // Each divide by zero is logged once, giving two entries for two errors.
        assertEquals(Arrays.asList("calculation_error content=divide by 0",
                "calculation_error content=divide by 0"), errorsLogged());
    }

    @Test
    public void clearAllClearDeleteAndSwitchSign() {
        start();
        // 123 with one delete is 12; each s flips the sign.
        assertEquals("12", press("123d"));
        assertEquals("-12", press("s"));
        assertEquals("12", press("s"));
        // C clears only the entry 3, so 12 + 4 = 16.
        assertEquals("16", press("+3c4="));
        assertEquals("-16", press("s"));
        // AC during 7+8 drops both the value and the pending +, so 3= is just 3.
        assertEquals("0", press("7+8a"));
        assertFalse(shown(R.id.label_status_command));
        assertEquals("3", press("3="));
    }

    @Test
    public void constantCalculation() {
        start();
        // Pressing × twice makes 5 a constant factor: 5 × 3 = 15, and the status shows ×5.
        assertEquals("15", press("5**3="));
        assertTrue(shown(R.id.label_status_const));
        assertEquals("\u00d75", text(R.id.label_status_const));
        // The constant stays, so 4= gives 4 × 5 = 20.
        assertEquals("20", press("4="));
        press("a");
        // AC drops the constant and its status label.
        assertFalse(shown(R.id.label_status_const));
    }

    @Test
    public void percentAndSquareRoot() {
        start();
        // 15% after 200+ adds 15% of 200, giving 230.
        assertEquals("230", press("200+15%="));
        // r takes the square root of the display at once, without =.
        assertEquals("4", press("16r"));
        // After √9 = 3, a digit starts a new entry, so 7 replaces it.
        assertEquals("7", press("a9r7"));
        // The square root of -16 is an error logged with its own message.
        assertEquals("Error", press("a16sr"));
        assertEquals(Arrays.asList("calculation_error content=Square root of negative value"), errorsLogged());
    }

    @Test
    public void memoryKeys() {
        start();
        // MRC with nothing stored leaves 7 on the display.
        assertEquals("7", press("7m"));
        // M+ 5 and M+ 3 store 8; one MRC recalls it and the memory indicator shows.
        assertEquals("8", press("a5p3pm"));
        assertTrue(shown(R.id.label_status_memory));
        // A second MRC in a row clears the memory and hides the indicator.
        press("m");
        assertFalse(shown(R.id.label_status_memory));
        // M- subtracts from memory: 5 - 3 = 2.
        assertEquals("2", press("a5p3nm"));
        assertTrue(shown(R.id.label_status_memory));
        // AC keeps memory; MRC replaces the typed 3 with the stored 2, so 5 + 2 = 7.
        assertEquals("7", press("a5+3m="));
    }

    @Test
    public void grandTotal() {
        start();
        // GT adds up the committed results 5 and 9 to give 14.
        assertEquals("14", press("2+3=4+5=g"));
        assertTrue(shown(R.id.label_status_gt));
        // A second GT in a row clears the total, so the next GT shows 0.
        press("g");
        assertFalse(shown(R.id.label_status_gt));
        assertEquals("0", press("g"));
    }

    @Test
    public void taxKeysCycleThroughTaxedTaxAndBase() {
        start();
        assertEquals(activity.getString(R.string.tax_in), text(R.id.btn_tax_in));
        assertEquals(activity.getString(R.string.tax_out), text(R.id.btn_tax_out));
        // TAX+ turns 1000 into 1,100 here, a 10% rate; the status names the key.
        assertEquals("1,100", press("1000i"));
        assertEquals(activity.getString(R.string.tax_in), text(R.id.label_status_tax));
        // Pressing TAX+ again shows the tax part 100, then the base 1,000, after which the status
        // hides.
        assertEquals("100", press("i"));
        assertTrue(shown(R.id.label_status_tax));
        assertEquals(activity.getString(R.string.amount_of_tax), text(R.id.label_status_tax));
        assertEquals("1,000", press("i"));
        assertFalse(shown(R.id.label_status_tax));
        // TAX- takes the tax back out, so 1,100 becomes 1,000.
        assertEquals("1,000", press("a1100o"));
        assertEquals(activity.getString(R.string.tax_out), text(R.id.label_status_tax));
    }

    @Test
    public void hardwareKeysPressTheirKeysOncePerPress() {
        start();
        assertEquals("12.5", keys(KEYCODE_1, KEYCODE_2, KEYCODE_PERIOD, KEYCODE_5));
        assertEquals("25", keys(KEYCODE_STAR, KEYCODE_2, KEYCODE_ENTER));
        assertEquals("2", keys(KEYCODE_9, KEYCODE_SLASH, KEYCODE_3, KEYCODE_PLUS, KEYCODE_1,
                KEYCODE_MINUS, KEYCODE_2, KEYCODE_EQUALS));
        // DEL removes the last digit, like the delete key.
        assertEquals("7", keys(KEYCODE_7, KEYCODE_8, KEYCODE_DEL));
        // FORWARD_DEL clears only the entry 4 and keeps 7 +, so 1 Enter later gives 8.
        assertEquals("0", keys(KEYCODE_PLUS, KEYCODE_4, KEYCODE_FORWARD_DEL));
        assertEquals("8", keys(KEYCODE_1, KEYCODE_ENTER));
        // ESCAPE clears all, dropping 6 +, so 2 Enter gives 2.
        assertEquals("2", keys(KEYCODE_6, KEYCODE_PLUS, KEYCODE_ESCAPE, KEYCODE_2, KEYCODE_ENTER));

        keys(KEYCODE_ESCAPE);
        // Two downs with no up between type 3 only once; after the up, a new press types a second
        // 3.
        activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_3));
        activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_3));
        assertEquals("3", keypad.display());
        activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_3));
        assertEquals("33", keys(KEYCODE_3));
    }

    @Test
    public void longPressOnTheDisplayCopiesIt() {
        start();
        press("1234");
        // performLongClick returns true only when a long-click listener handled it.
        assertTrue(activity.findViewById(R.id.label_value).performLongClick());
        idle();
        // The copied text is the display's grouped form, not the raw digits.
        assertEquals("1,234", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.copy_to_clipboard, "1,234"), snackbar.getText().toString());
    }

    @Test
    public void pasteIsOfferedForDigitsAndTypesTheClip() {
        start();
        // Paste is offered only for clips that read as calculator keys; letters and a link
        // containing a digit are both refused.
        assertNull(menuWithClip("abc").findItem(R.id.menu_paste));
        assertNull(menuWithClip("http://1.example").findItem(R.id.menu_paste));
        assertNotNull(menuWithClip("12+3=").findItem(R.id.menu_paste));
        // The clip 12+3= is typed as keys, leaving 15 on the display.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_paste));
        assertEquals("15", keypad.display());
    }

    @Test
    public void rotationKeepsDisplayCommitCountAndMemo() {
        // Quick memo is set before start, so the first commit opens the title panel.
        setting("isQuickMemoEnabled", true);
        start();
        press("2+3=");
        assertTrue(shown(R.id.vg_history_title));
        ((EditText) activity.findViewById(R.id.text_memo_title)).setText("lunch");

        // recreate destroys and rebuilds the activity, so the activity and Keypad must be fetched
        // again.
        controller.recreate();
        activity = controller.get();
        keypad = new Keypad(activity);
        assertEquals("5", keypad.display());
        // The commit count survives recreation, and the next commit makes it 2.
        assertEquals(1, fragment().getCommitCount());
        assertTrue(shown(R.id.vg_history_title));
        assertEquals("lunch", text(R.id.text_memo_title));

        activity.findViewById(R.id.btn_memo_ok).performClick();
        AppDatabase database = ((CalculatorApp) RuntimeEnvironment.getApplication()).getDatabase();
        long calculatorId = database.calculatorDao().getFirstCalculator().getId();
        // The memo is saved as the expression of the newest history entry.
        assertEquals("lunch", database.historyDao().getHistories(calculatorId).get(0).getExpression());
        assertEquals("6", press("+1="));
        assertEquals(2, fragment().getCommitCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void displayAndKeysUseTheirFontViews() throws Exception {
        start();
        TextView display = activity.findViewById(R.id.label_value);
        assertTrue(display instanceof FontTextView);
        assertTrue(activity.findViewById(R.id.btn_7) instanceof FontButton);
        // In legacy graphics mode the typeface shadow keeps its font description, whose family
        // name is the asset path.
        String path = shadowOf(display.getTypeface()).getFontDescription().getFamilyName();
        assertEquals("fonts/DejaVuSansMono.ttf", path);
        try (InputStream font = activity.getAssets().open(path)) {
            // Reading one byte checks that the asset exists and is not empty.
            assertTrue(font.read() >= 0);
        }
    }
}
