/*
 * HistoryAdapter variant that uses the given Context to fill in the inflater and slide-in
 * animation that its parent's getView needs.
 */
package com.lorrazo.android.calculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;

import com.lorrazo.android.calculator.R;

public final class AnimatedHistoryAdapter extends HistoryAdapter {
  private Context context;
  private Object host;

  private AnimatedHistoryAdapter(Context context, Object host) {
    this.context = context;
    this.host = host;
    loadViews();
  }

  public static AnimatedHistoryAdapter create(Context context, Object host) {
    return new AnimatedHistoryAdapter(context, host);
  }

  /**
   * Runs from the constructor, so both inherited fields are set before any getView call; without
   * them getView would throw a NullPointerException.
   */
  private void loadViews() {
    slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
}
