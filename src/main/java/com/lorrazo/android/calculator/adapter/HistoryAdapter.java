/*
 * Shows Calculation items as rows with an optional title, the formula text and the formatted
 * result. Rows are reused through a ViewHolder stored in each view's tag. After setItemsAnimated,
 * the row at position 0 slides in once.
 */
package com.lorrazo.android.calculator.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.engine.Calculation;

public class HistoryAdapter extends ItemListAdapter<Calculation> {
  /**
   * Neither field is set in this class; a subclass must assign both before the adapter is used.
   */
  Animation slideAnimation;
  LayoutInflater inflater;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_history, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.bind(getItem(position));

    // The flag is cleared after one use, so only the first redraw of position 0 animates, not
    // later scrolls.
    if (position == 0 && isAnimateNext()) {
      convertView.startAnimation(slideAnimation);
      setAnimateNext(false);
    }
    return convertView;
  }

  class ViewHolder {
    private TextView titleView;
    private TextView formulaView;
    private TextView resultView;

    public ViewHolder(View view) {
      titleView = view.findViewById(R.id.label_title);
      formulaView = view.findViewById(R.id.label_formula);
      resultView = view.findViewById(R.id.label_result);
    }

    public void bind(Calculation calculation) {
      // isEmpty treats null and "" alike and hides the title; otherwise the title is set visible
      // again, because a recycled row may have been hidden.
      if (TextUtils.isEmpty(calculation.getExpression())) {
        titleView.setVisibility(View.GONE);
      } else {
        titleView.setText(calculation.getExpression());
        titleView.setVisibility(View.VISIBLE);
      }
      formulaView.setText(calculation.toString());
      resultView.setText(calculation.getFormattedResult());
    }
  }
}
