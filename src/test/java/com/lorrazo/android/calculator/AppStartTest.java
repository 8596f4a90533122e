/*
 * Checks that the app starts with a default calculator in its database, titled with the calculator
 * string, and that the main screen then computes 12 + 7 = 19 through its buttons.
 */
package com.lorrazo.android.calculator;

import org.robolectric.RuntimeEnvironment;

import com.lorrazo.android.calculator.entity.CalculatorEntity;
import com.lorrazo.android.calculator.ui.activity.MainActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AppStartTest extends AppCase {

    @Test
    public void startsSeedsTheDefaultCalculatorAndAdds() {
        CalculatorApp app = (CalculatorApp) RuntimeEnvironment.getApplication();
        CalculatorEntity seeded = app.getDatabase().calculatorDao().getFirstCalculator();
        assertEquals(app.getString(R.string.calculator), seeded.getTitle());

        // setupActivity runs the activity through create, start and resume, so its buttons can be
        // clicked.
        MainActivity_ activity = Robolectric.setupActivity(MainActivity_.class);
        assertEquals("19", new Keypad(activity).press("12+7=").display());
    }
}
