/*
 * Sets up process-wide services, owns the single Room database and runs first-start chores.
 * getDatabase lazily builds one shared AppDatabase and registers MIGRATION_1_2 for upgrading
 * version 1 files. initializeApp starts analytics, crash reporting, push notifications and ads. It
 * then seeds a default calculator if none loads, records the formatter limit once, and stores the
 * current app version when it differs from the saved one.
 */
package com.lorrazo.android.calculator;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.lorrazo.android.calculator.engine.CalculatorBase;
import com.lorrazo.android.calculator.engine.CalculatorEngine;

import io.fabric.sdk.android.Fabric;

public class CalculatorApp extends Application {

  private static final String TAG = CalculatorApp.class.getName();

  /**
   * Static and volatile so every caller shares one database, and a fully built instance is visible
   * to other threads after the double-checked lock in getDatabase.
   */
  private static volatile AppDatabase sAppDb;

  /**
   * Moves data from the old Calculators, Histories and Units tables into the new calculator,
   * history and unit tables. It renames the foreign-key columns (calculator becomes calculatorId,
   * history becomes historyId) and keeps the old _id values as id.
   */
  private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
      // If any statement throws, endTransaction runs without setTransactionSuccessful and the
      // whole step rolls back, leaving the old tables intact.
      try {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS `calculator` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `createdDate` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `calculatorId` INTEGER NOT NULL, `title` TEXT, `result` TEXT, `createdDate` INTEGER, FOREIGN KEY(`calculatorId`) REFERENCES `calculator`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `unit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `historyId` INTEGER NOT NULL, `command` TEXT, `value` TEXT, FOREIGN KEY(`historyId`) REFERENCES `history`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_calculator_createdDate` ON `calculator` (`createdDate`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_calculatorId` ON `history` (`calculatorId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_createdDate` ON `history` (`createdDate`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_unit_historyId` ON `unit` (`historyId`)");
        // Parents are copied before children, so each copied calculatorId and historyId already
        // points at an existing row.
        db.execSQL("INSERT INTO calculator(id, name, createdDate) SELECT _id, name, createdDate FROM Calculators");
        db.execSQL("INSERT INTO history(id, calculatorId, title, result, createdDate) SELECT _id, calculator, title, result, createdDate FROM Histories");
        db.execSQL("INSERT INTO unit(id, historyId, command, value) SELECT _id, history, command, value FROM Units");
        db.execSQL("DROP TABLE Calculators");
        db.execSQL("DROP TABLE Histories");
        db.execSQL("DROP TABLE Units");

        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    }
  };

  private AnalyticsLogger analytics;
  /**
   * Both must be assigned before initializeApp runs, since it dereferences them.
   */
  AppStatePrefs preferences;
  CalculatorBase defaultCalculator;

  public AnalyticsLogger getAnalytics() {
    return analytics;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed as soon as the base context is attached, which happens before onCreate.
    MultiDex.install(this);
  }

  public AppDatabase getDatabase() {
    if (sAppDb == null) {
      synchronized (AppDatabase.class) {
        if (sAppDb == null) {
          // allowMainThreadQueries lets the synchronous DAO calls run on the UI thread without
          // Room throwing.
          sAppDb = Room.databaseBuilder(getApplicationContext(),
              AppDatabase.class, "main.db")
              .allowMainThreadQueries()
              .addMigrations(MIGRATION_1_2)
              .build();
        }
      }
    }
    return sAppDb;
  }

  void initializeApp() {
    initFirebase();
    initCrashlytics();
    initNotifications();
    initAds();
    seedDefaultCalculator();
    initFormatterLimit();

    // Do migration
    int previousAppVersion = preferences.previousAppVersion().get();
    // Compared with the stored value. A fresh install reads the default 0, so migrateAppState runs
    // once.
    int currentAppVersion = 15;
    if (previousAppVersion != currentAppVersion) {
      migrateAppState(previousAppVersion, currentAppVersion);
    }
  }

  private void initFirebase() {
    FirebaseApp.initializeApp(this);
    analytics = new AnalyticsLogger(this, FirebaseAnalytics.getInstance(this));
  }

  private void initCrashlytics() {
    Fabric.with(this, new Crashlytics());
  }

  private void initNotifications() {
    OneSignal.Builder builder = OneSignal.startInit(this);
    builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
    builder.unsubscribeWhenNotificationsAreDisabled(true);
    builder.init();
  }

  private void initAds() {
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
  }

  private void seedDefaultCalculator() {
    // Only when load returns null is a new calculator built from defaultCalculator, named with the
    // calculator string resource and saved.
    if (CalculatorEngine.load(getDatabase(), defaultCalculator) == null) {
      CalculatorEngine calculator = new CalculatorEngine();
      calculator.setSettings(defaultCalculator);
      calculator.setNote(getString(R.string.calculator));
      calculator.save();
    }
  }

  private void migrateAppState(int from, int to) {
    Log.d(TAG, "version from: " + from);
    Log.d(TAG, "version to: " + to);

    // Only logs and records the new version, so the next start with the same version skips this
    // call.
    preferences.edit().previousAppVersion().put(to).apply();
  }

  private void initFormatterLimit() {
    // Checks for the key itself rather than its value, so a stored false is kept and only a
    // missing key gets defaultCalculator.fitsMaxDigits().
    if (!preferences.existFormatterLimit().exists()) {
      preferences.edit().existFormatterLimit().put(defaultCalculator.fitsMaxDigits()).apply();
    }
  }
}
