package com.lorrazo.android.calculator;

import android.content.Context;
import android.content.SharedPreferences;

import g.a.a.d.g_2;
import g.a.a.d.h;
import g.a.a.d.i;
import g.a.a.d.j;
import g.a.a.d.l;

/**
 * Each key string here is repeated in AppStateEditor. Reader and editor must use identical keys,
 * or writes land under a name that is never read.
 */
public final class AppStatePrefs extends l {

  public AppStatePrefs(Context c) {
    // Values live in the private "AppState" preferences file. Renaming it leaves earlier values
    // behind in the old file.
    super(c.getSharedPreferences("AppState", Context.MODE_PRIVATE));
  }

  public g.a.a.d.d_2 existFormatterLimit() {
    return a("existFormatterLimit", false);
  }

  public j firstCalculateDate() {
    return e("firstCalculateDate", 0L);
  }

  public g.a.a.d.d_2 hasExplainedNotificationResident() {
    return a("hasExplainedNotificationResident", false);
  }

  public g.a.a.d.d_2 isMaxHistoryCountIncreased() {
    return a("isMaxHistoryCountIncreased", false);
  }

  public g.a.a.d.d_2 isReviewAskable() {
    return a("isReviewAskable", true);
  }

  public h maxHistoryCount() {
    return d("maxHistoryCount", 10);
  }

  /**
   * The 0 given here differs from the 15 that CalculatorApp compares with.
   */
  public h previousAppVersion() {
    return d("previousAppVersion", 0);
  }


  public AppStateEditor edit() {
    return new com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor(c());
  }

  public static final class AppStateEditor extends g.a.a.d.e_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> {
    AppStateEditor(SharedPreferences sp) {
      super(sp);
    }

    public g.a.a.d.c_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> existFormatterLimit() {
      return b("existFormatterLimit");
    }

    public i<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> firstCalculateDate() {
      return f("firstCalculateDate");
    }

    public g.a.a.d.c_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> hasExplainedNotificationResident() {
      return b("hasExplainedNotificationResident");
    }

    public g.a.a.d.c_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> isMaxHistoryCountIncreased() {
      return b("isMaxHistoryCountIncreased");
    }

    public g.a.a.d.c_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> isReviewAskable() {
      return b("isReviewAskable");
    }

    public g_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> maxHistoryCount() {
      return e("maxHistoryCount");
    }

    public g_2<com.lorrazo.android.calculator.AppStatePrefs.AppStateEditor> previousAppVersion() {
      return e("previousAppVersion");
    }
  }
}
