/*
 * Drives the main screen through Keypad presses and checks the tape label, the quick memo panel
 * and what the database holds afterwards. start() stores the quick memo setting before building
 * the activity, so each test picks whether the panel appears. saved() and results() read back the
 * first calculator's histories in DAO order, which the count test shows is newest first.
 */
package com.lorrazo.android.calculator;

import android.view.View;
import android.widget.TextView;

import com.lorrazo.android.calculator.entity.HistoryEntity;
import com.lorrazo.android.calculator.entity.UnitEntity;
import com.lorrazo.android.calculator.ui.activity.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The tape of the main screen: what "=" shows and saves, and the quick memo panel.
 */
public class TapeTest extends AppCase {

    static List<HistoryEntity> saved() {
        AppDatabase db = ((CalculatorApp) RuntimeEnvironment.getApplication()).getDatabase();
        return db.historyDao().getHistories(db.calculatorDao().getFirstCalculator().getId());
    }

    static List<String> results() {
        List<String> results = new ArrayList<>();
        for (HistoryEntity h : saved()) {
            results.add(h.getResult());
        }
        return results;
    }

    private static MainActivity_ start(boolean quickMemo) {
        // commit() rather than apply() writes the flag synchronously, so it is stored before
        // setupActivity builds the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSetting", 0).edit()
                .putBoolean("isQuickMemoEnabled", quickMemo).commit();
        return Robolectric.setupActivity(MainActivity_.class);
    }

    /** Presses each calculation a little apart, so each gets its own createdDate. */
    static void calculate(Keypad keypad, String... calculations) throws InterruptedException {
        for (String keys : calculations) {
            keypad.press(keys);
            Thread.sleep(3);
        }
    }

    @Test
    public void equalsShowsTheTapeAndSavesItWithItsSteps() {
        Keypad keypad = new Keypad(start(false)).press("12+7=");
        assertEquals("12 + 7 =", keypad.text(R.id.label_history));

        HistoryEntity history = saved().get(0);
        assertEquals("19", history.getResult());
        StringBuilder steps = new StringBuilder();
        AppDatabase db = ((CalculatorApp) RuntimeEnvironment.getApplication()).getDatabase();
        // A null command marks a number unit, so its value is printed instead; for 12+7= that
        // gives 12, ADD, 7, COMMIT, then the result 19.
        for (UnitEntity unit : db.unitDao().getUnitsByHistory(history.getId())) {
            steps.append(unit.getCommand() != null ? unit.getCommand() : unit.getValue()).append(' ');
        }
        assertEquals("12 ADD 7 COMMIT 19 ", steps.toString());
        // The expected tape has no 2 from the 32 typed before d, and holds only this calculation,
        // so each = replaces the previous tape line.
        assertEquals("5 + 3 + 1 =", keypad.press("5+32d+1=").text(R.id.label_history));
    }

    @Test
    public void keepsOnlyTheNewestMaxHistoryCount() throws InterruptedException {
        Keypad keypad = new Keypad(start(false));
        // Eleven sums i+100 give 101 to 111; with a cap of ten the oldest, 101, is dropped and the
        // list runs from 111 down to 102.
        for (int i = 1; i <= 11; i++) {
            calculate(keypad, i + "+100=");
        }
        List<String> kept = results();
        assertEquals(10, kept.size());
        assertEquals("111", kept.get(0));
        assertEquals("102", kept.get(9));

        // With maxHistoryCount raised to 11, the next saves grow the list to eleven: after 112 and
        // 113 it holds 113 down to 103.
        new AppStatePrefs(RuntimeEnvironment.getApplication()).edit().maxHistoryCount().put(11).apply();
        calculate(keypad, "12+100=", "13+100=");
        kept = results();
        assertEquals(11, kept.size());
        assertEquals("113", kept.get(0));
        assertEquals("103", kept.get(10));
    }

    @Test
    public void quickMemoTitlesTheCalculation() {
        MainActivity_ activity = start(true);
        new Keypad(activity).press("12+7=");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vg_history_title).getVisibility());

        ((TextView) activity.findViewById(R.id.text_memo_title)).setText("lunch");
        activity.findViewById(R.id.btn_memo_ok).performClick();
        assertEquals("lunch", saved().get(0).getExpression());
        assertEquals(View.GONE, activity.findViewById(R.id.vg_history_title).getVisibility());
    }

    @Test
    public void quickMemoPanelRules() {
        MainActivity_ activity = start(true);
        View panel = activity.findViewById(R.id.vg_history_title);
        Keypad keypad = new Keypad(activity).press("12+7=");
        // OK with an empty title hides the panel but stores no expression.
        activity.findViewById(R.id.btn_memo_ok).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(saved().get(0).getExpression());

        keypad.press("3+4=");
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back only closes the open panel, so the activity keeps running.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());


        activity = start(false);
        new Keypad(activity).press("1+1=");
        assertEquals(View.GONE, activity.findViewById(R.id.vg_history_title).getVisibility());
    }
}
