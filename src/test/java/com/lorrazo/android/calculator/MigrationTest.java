/*
 * Checks the upgrade of a version-1 main.db. A hand-built old file with Calculators, Histories and
 * Units tables is opened through the app's database. One test follows the migrated rows onto the
 * history screen. The other uses a Units table that lacks a column the migration reads, and checks
 * that the error surfaces and that the old file is left as it was.
 */
package com.lorrazo.android.calculator;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.android.calculator.engine.CalculatorEngine;
import com.lorrazo.android.calculator.engine.CalculatorImpl;
import com.lorrazo.android.calculator.ui.activity.HistoryActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MigrationTest extends AppCase {

    private final CalculatorApp app = (CalculatorApp) RuntimeEnvironment.getApplication();

    /** Replaces the app's main.db with a version-1 file whose Units table has the given columns. */
    private void writeVersion1(String unitColumns) throws Exception {
        forgetDatabase();
        app.deleteDatabase("main.db");
        // The file is rebuilt from scratch and stamped with user_version 1, so the app's next open
        // sees it as that old version.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("main.db"), null);
        db.execSQL("CREATE TABLE Calculators(_id INTEGER PRIMARY KEY, name TEXT, createdDate INTEGER)");
        db.execSQL("CREATE TABLE Histories(_id INTEGER PRIMARY KEY, calculator INTEGER, title TEXT, result TEXT, createdDate INTEGER)");
        db.execSQL("CREATE TABLE Units(" + unitColumns + ")");
        db.execSQL("INSERT INTO Calculators VALUES(7, 'Old', 1000)");
        db.execSQL("INSERT INTO Histories VALUES(21, 7, 'Lunch', '19', 2000)");
        db.execSQL("INSERT INTO Histories VALUES(22, 7, NULL, '6', 3000)");
        db.execSQL("INSERT INTO Units(_id, history, command) VALUES(30, 22, 'ALL_CLEAR')");
        // Units rows beyond the single ALL_CLEAR command need the value column, so they are
        // written only when the schema has it.
        if (unitColumns.contains("value")) {
            db.execSQL("INSERT INTO Units VALUES(31, 21, NULL, '12'), (32, 21, 'ADD', NULL), (33, 21, NULL, '7'),"
                    + " (34, 21, 'COMMIT', NULL), (35, 21, NULL, '19'), (36, 22, NULL, '6'), (37, 22, 'COMMIT', NULL)");
        }
        db.execSQL("PRAGMA user_version = 1");
        db.close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void upgradesVersion1RowsOntoTheHistoryScreen() throws Exception {
        writeVersion1("_id INTEGER PRIMARY KEY, history INTEGER, command TEXT, value TEXT");

        AppDatabase db = app.getDatabase();
        // Calculator 7 keeps its id, and its name becomes the title.
        assertEquals(7, db.calculatorDao().getFirstCalculator().getId());
        assertEquals("Old", db.calculatorDao().getFirstCalculator().getTitle());
        Intent intent = new Intent(app, HistoryActivity_.class)
                .putExtra("calculator", CalculatorEngine.load(db, CalculatorImpl.create(app)));
        HistoryActivity_ activity = Robolectric.buildActivity(HistoryActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(android.R.id.list);
        // Two rows show, newest first by createdDate: history 22 at 3000 before 21 at 2000.
        // History 22 has a null title, so its title view is gone, and its units ALL_CLEAR, 6 and
        // COMMIT read as AC 6 =.
        assertEquals(2, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals(View.GONE, newest.findViewById(R.id.label_title).getVisibility());
        assertEquals("AC 6 =", text(newest, R.id.label_formula));
        assertEquals("6", text(newest, R.id.label_result));
        View older = list.getChildAt(1);
        assertEquals("Lunch", text(older, R.id.label_title));
        assertEquals("12 + 7 =", text(older, R.id.label_formula));
        assertEquals("19", text(older, R.id.label_result));
    }

    @Test
    public void failedUpgradeLeavesVersion1TablesAsTheyWere() throws Exception {
        // Units lacks the value column the migration copies, so its INSERT fails.
        writeVersion1("_id INTEGER PRIMARY KEY, history INTEGER, command TEXT");
        try {
            app.getDatabase().calculatorDao().getFirstCalculator();
            fail("opened a database whose migration failed");
        } catch (SQLiteException expected) {
            // The message must name the missing column, which tells this failure apart from other
            // open errors.
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such column: value"));
        }
        forgetDatabase();

        // The file is opened read-only with the platform API, outside the app, to inspect it as
        // left.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("main.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // The version stays 1, and the three tables and their rows are unchanged; names like
            // android% are left out because the platform adds android_metadata to databases it
            // opens.
            assertEquals(1, db.getVersion());
            assertEquals("Calculators,Histories,Units", names(db,
                    "SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' ORDER BY name)"));
            assertEquals("7:Old", names(db, "SELECT _id || ':' || name FROM Calculators"));
            assertEquals("21,22", names(db, "SELECT group_concat(_id) FROM Histories"));
            assertEquals("30:ALL_CLEAR", names(db, "SELECT _id || ':' || command FROM Units"));
        } finally {
            db.close();
        }
    }

    private static String names(SQLiteDatabase db, String sql) {
        // Returns the first column of the first row; each query passed in yields a single row.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
