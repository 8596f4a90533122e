/*
 * Test helper that turns a string of key characters into clicks on the activity's real buttons,
 * found by id, and reads label texts back. press maps each character through idOf and asserts that
 * the click was handled. An unknown character therefore throws IllegalArgumentException, and a
 * button without a click listener fails the test. Calls chain, as in press("12+7=").display().
 */
package com.lorrazo.android.calculator;

import android.app.Activity;
import android.widget.TextView;


import static org.junit.Assert.assertTrue;

/**
 * Presses the calculator's keys through its real buttons and reads its labels.
 */
public final class Keypad {
    private final Activity activity;

    public Keypad(Activity activity) {
        this.activity = activity;
    }

    /**
     * Digits and '.', then one key per operator character: + - * / = %, 'r' root, 'c' C,
     * 'a' AC, 'd' delete, 's' +/-, 'g' GT, 'm' MRC, 'p' M+, 'n' M-, 'i' TAX+, 'o' TAX-, 'z' 00.
     */
    public Keypad press(String keys) {
        for (char key : keys.toCharArray()) {
            // performClick returns false when the view has no click listener; the message names
            // the key that did nothing.
            assertTrue("key " + key, activity.findViewById(idOf(key)).performClick());
        }
        return this;
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public String display() {
        // Reads the main display, which holds the formatted value, such as "1,234".
        return text(R.id.label_value);
    }

    public static int idOf(char key) {
        switch (key) {
            case '0': return R.id.btn_0;
            case '1': return R.id.btn_1;
            case '2': return R.id.btn_2;
            case '3': return R.id.btn_3;
            case '4': return R.id.btn_4;
            case '5': return R.id.btn_5;
            case '6': return R.id.btn_6;
            case '7': return R.id.btn_7;
            case '8': return R.id.btn_8;
            case '9': return R.id.btn_9;
            case '.': return R.id.btn_dot;
            case 'z': return R.id.btn_00;
            case '+': return R.id.btn_add;
            case '-': return R.id.btn_subtract;
            case '*': return R.id.btn_multiply;
            case '/': return R.id.btn_divide;
            case '=': return R.id.btn_commit;
            case '%': return R.id.btn_percent;
            case 'r': return R.id.btn_root;
            case 'c': return R.id.btn_clear;
            case 'a': return R.id.btn_clear_all;
            case 'd': return R.id.btn_delete;
            case 's': return R.id.btn_switch_sign;
            case 'g': return R.id.btn_gt;
            case 'm': return R.id.btn_rm_cm;
            case 'p': return R.id.btn_add_memory;
            case 'n': return R.id.btn_subtract_memory;
            case 'i': return R.id.btn_tax_in;
            case 'o': return R.id.btn_tax_out;
            // Any other character fails at once, so a typo in a key string is never silently
            // skipped.
            default: throw new IllegalArgumentException("no key for " + key);
        }
    }

}
