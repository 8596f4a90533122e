/*
 * Drives the history screen end to end. Each test types calculations on the main screen with
 * Keypad and opens the history through its menu item. It then starts HistoryActivity_ from the
 * intent the main screen asked to start for a result. Rows are read from the list's child views,
 * and actions fire through the list's multi-choice action mode. Outcomes are checked in the rows,
 * the snackbar, the clipboard, the started intents and the tape saved through TapeTest. The main
 * looper is idled after each step that posts work, so those tasks run before the assertions.
 */
package com.lorrazo.android.calculator;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorrazo.android.calculator.engine.CalculatorEngine;
import com.lorrazo.android.calculator.ui.activity.HistoryActivity_;
import com.lorrazo.android.calculator.ui.activity.MainActivity_;
import com.lorrazo.android.calculator.ui.activity.SettingsActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history screen, opened from the main screen's menu.
 */
public class HistoryTest extends AppCase {
    private MainActivity_ main;
    private Keypad keypad;
    private HistoryActivity_ history;
    private ListView list;

    /**
     * Runs every task queued on the main looper, so posted list refreshes and snackbars are
     * visible to the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the history request intent, so a test can read its extras or later hand it back to
     * the main screen with a result.
     */
    private Intent open(String... calculations) throws InterruptedException {
        main = Robolectric.setupActivity(MainActivity_.class);
        keypad = new Keypad(main);
        TapeTest.calculate(keypad, calculations);
        shadowOf(main).clickMenuItem(R.id.menu_history);
        // The history is started for a result, so its intent is taken from the for-result queue
        // rather than the plain started-activity queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup() drives the activity to resumed, so the list is laid out and has child views to
        // read.
        history = Robolectric.buildActivity(HistoryActivity_.class, intent).setup().get();
        list = history.findViewById(android.R.id.list);
        idle();
        return intent;
    }

    private String row(int position) {
        View v = list.getChildAt(position);
        // Joins title, formula and result with '|'; an entry without a title starts with '|', as
        // in "|5 × 6 =|30".
        return text(v, R.id.label_title) + "|" + text(v, R.id.label_formula) + "|" + text(v, R.id.label_result);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Checks the rows, which starts the action mode, and clicks the action item. */
    private void act(int item, int... positions) {
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        // The action mode is read from the ListView's private field; assertTrue fails when its
        // menu does not handle the item.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(mode.getMenu().performIdentifierAction(item, 0));
        idle();
    }

    private String snackbar() {
        TextView view = history.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar has been shown on this screen.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void listsSavedCalculationsNewestFirst() throws InterruptedException {
        Intent intent = open("1000+234=", "5*6=");
        // The request carries the calculator as a parcelable, and its note is the default
        // calculator title.
        assertEquals(main.getString(R.string.calculator),
                ((CalculatorEngine) intent.getParcelableExtra("calculator")).getNote());
        assertEquals(2, list.getCount());
        // Row 0 is the later calculation; formulas show grouped numbers and × for multiplication.
        assertEquals("|5 × 6 =|30", row(0));
        assertEquals("|1,000 + 234 =|1,234", row(1));
        assertEquals("10", text(history.getWindow().getDecorView(), R.id.label_max_history_count));
    }

    @Test
    public void tappingAnEntryEditsItsTitle() throws InterruptedException {
        open("1000+234=", "5*6=");
        View panel = history.findViewById(R.id.vg_history_title);
        TextView title = history.findViewById(R.id.text_memo_title);
        // Clicking row 1, the older entry, opens the title panel for that entry.
        shadowOf(list).performItemClick(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        title.setText("rent");
        history.findViewById(R.id.btn_memo_ok).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("rent|1,000 + 234 =|1,234", row(1));
        // The title is saved as the entry's expression, and saved() lists entries newest first,
        // like the rows.
        assertEquals("rent", TapeTest.saved().get(1).getExpression());

        shadowOf(list).performItemClick(1);
        assertEquals("rent", title.getText().toString());
        // Back while the panel is open closes only the panel; the activity stays open.
        history.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(history.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesRowsAndTheirSteps() throws InterruptedException {
        open("1+2=", "3+4=", "5+6=");
        // Rows 0 and 2 hold 5+6 and 1+2, so only 3+4 with result 7 should remain.
        act(R.id.menu_delete, 0, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is removed until the positive button confirms.
        assertEquals(3, list.getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("7"), TapeTest.results());
        assertEquals(1, list.getCount());
        AppDatabase db = ((CalculatorApp) RuntimeEnvironment.getApplication()).getDatabase();
        // Counts the unit table directly, so the test checks that the deleted entries' steps went
        // too, not only their rows.
        Cursor units = db.query("SELECT count(*) FROM unit", null);
        units.moveToFirst();
        assertEquals(5, units.getInt(0));
        units.close();
    }

    @Test
    public void selectAllChecksEveryRow() throws InterruptedException {
        open("1+2=", "3+4=", "5+6=");
        // Checking one row starts the action mode; select all then checks all three rows.
        act(R.id.menu_select_all, 1);
        assertEquals(3, list.getCheckedItemCount());
    }

    @Test
    public void copyPutsTheResultsOnTheClipboard() throws InterruptedException {
        open("1000+234=", "5*6=");
        act(R.id.menu_copy, 0, 1);
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        // Results are joined one per line, newest first, in their displayed grouped form.
        assertEquals("30\n1,234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The snackbar repeats the copied text after "Copied: ".
        assertEquals("Copied: 30\n1,234", snackbar());
    }

    @Test
    public void totalSavesTheSumAndReturnsOk() throws InterruptedException {
        open("1000+234=", "5*6=");
        act(R.id.menu_total, 0, 1);
        // The total 30 + 1,234 = 1,264 sets RESULT_OK for the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        // The sum is saved as a new newest entry ahead of the two it added.
        assertEquals(Arrays.asList("1264", "30", "1234"), TapeTest.results());
        assertEquals("|30 + 1,234 =|1,264", row(0));
    }

    @Test
    public void totalRules() throws InterruptedException {
        open("1000+234=", "3-5=");
        // One checked row is refused with the warning: no result is set and nothing is saved.
        act(R.id.menu_total, 1);
        assertEquals(main.getString(R.string.warn_select_more_than_2), snackbar());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(history).getResultCode());
        assertEquals(2, TapeTest.results().size());

        // Row 1 stays checked after the refusal, so checking row 0 gives two rows: -2 + 1,234 =
        // 1,232.
        act(R.id.menu_total, 0); // with row 1 still checked
        assertEquals("|-2 + 1,234 =|1,232", row(0));
    }

    @Test
    public void shareStartsAChooserWithTheResults() throws InterruptedException {
        open("1000+234=", "5*6=");
        act(R.id.menu_share, 0, 1);
        // The started activity is a chooser whose EXTRA_INTENT is the plain-text send.
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("30\n1,234", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void increaseOpensTheSettingsWhenSharingIsPossible() throws InterruptedException {
        open("1+2=");
        // With no app registered for plain-text ACTION_SEND, the increase label is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.label_increase).getVisibility());

        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = "some.app";
        sender.activityInfo.name = "Send";
        // Registers one fake activity for the same plain-text send intent that
        // ShareHelper.isEnabled queries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), sender);
        // Opens fresh main and history screens, which now see the registered app.
        open("1+2=");
        View increase = history.findViewById(R.id.label_increase);
        assertEquals(View.VISIBLE, increase.getVisibility());
        increase.performClick();
        assertEquals(SettingsActivity_.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultOkRestoresTheCalculatorFromTheSnapshot() throws InterruptedException {
        // "12+" leaves a pending addition on the main screen when the history opens.
        Intent intent = open("1000+234=", "5*6=", "12+");
        act(R.id.menu_total, 0, 1);
        // Hands RESULT_OK back through the original request; the pending 12 + is still there, so
        // 7= gives 19 with the formula line intact.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        keypad.press("7=");
        assertEquals("19", keypad.display());
        assertEquals("12 + 7 =", keypad.text(R.id.label_history));
    }
}
