package com.lorrazo.android.calculator;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric gives each test a new application but keeps static fields,
 * so the database CalculatorApp keeps in one is closed and forgotten after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @After
    public void forgetDatabase() throws Exception {
        Field field = CalculatorApp.class.getDeclaredField("sAppDb");
        field.setAccessible(true);
        AppDatabase database = (AppDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        field.set(null, null);
    }
}
