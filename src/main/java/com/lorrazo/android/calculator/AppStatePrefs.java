/*
 * Reads and writes a small set of app-wide flags and counters kept in the private
 * SharedPreferences file "AppState". Each getter returns a typed field bound to one key, with a
 * default that is returned while the key is absent. edit() returns a chained editor whose
 * same-named methods write those keys. Reader and editor spell each key separately, so a renamed
 * key must change in both places or the editor will write a key the getter never reads.
 */
package com.lorrazo.android.calculator;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppStatePrefs extends SharedPreferencesHelper {

  public AppStatePrefs(Context context) {
    // MODE_PRIVATE keeps the file readable only by this app, and every instance opens the same
    // named file whatever Context it is given.
    super(context.getSharedPreferences("AppState", Context.MODE_PRIVATE));
  }

  public BooleanPrefField existFormatterLimit() {
    return booleanField("existFormatterLimit", false);
  }

  public LongPrefField firstCalculateDate() {
    return longField("firstCalculateDate", 0L);
  }

  public BooleanPrefField hasExplainedNotificationResident() {
    return booleanField("hasExplainedNotificationResident", false);
  }

  public BooleanPrefField isMaxHistoryCountIncreased() {
    return booleanField("isMaxHistoryCountIncreased", false);
  }

  public BooleanPrefField isReviewAskable() {
    // Unlike the other flags this one defaults to true, so it reads as set until something stores
    // false.
    return booleanField("isReviewAskable", true);
  }

  public IntPrefField maxHistoryCount() {
    // Falls back to 10 while nothing has been stored under this key.
    return intField("maxHistoryCount", 10);
  }

  public IntPrefField previousAppVersion() {
    return intField("previousAppVersion", 0);
  }


  /**
   * Each call returns a new editor, and its writes take effect only once apply is called, as in
   * preferences.edit().previousAppVersion().put(to).apply().
   */
  public AppStateEditor edit() {
    return new com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor(getSharedPreferences());
  }

  public static final class AppStateEditor extends EditorHelper<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> {
    AppStateEditor(SharedPreferences sp) {
      super(sp);
    }

    public BooleanPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> existFormatterLimit() {
      return booleanField("existFormatterLimit");
    }

    public LongPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> firstCalculateDate() {
      return longField("firstCalculateDate");
    }

    public BooleanPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> hasExplainedNotificationResident() {
      return booleanField("hasExplainedNotificationResident");
    }

    public BooleanPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> isMaxHistoryCountIncreased() {
      return booleanField("isMaxHistoryCountIncreased");
    }

    public BooleanPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> isReviewAskable() {
      return booleanField("isReviewAskable");
    }

    public IntPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> maxHistoryCount() {
      return intField("maxHistoryCount");
    }

    public IntPrefEditorField<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> previousAppVersion() {
      return intField("previousAppVersion");
    }
  }
}
