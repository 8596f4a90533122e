/*
 * Base list adapter that holds a replaceable item list and a one-shot flag asking subclasses to
 * animate the next redraw.
 */
package com.lorrazo.android.calculator.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<E> extends BaseAdapter {
  private List<E> items = new ArrayList<>();
  private boolean animateNext;

  protected boolean isAnimateNext() {
    return animateNext;
  }

  public void setItems(List<E> items) {
    // Keeps the caller's list itself, so later changes to it show up after the next
    // notifyDataSetChanged.
    this.items = items;
    notifyDataSetChanged();
  }

  public void setItemsAnimated(List<E> items) {
    this.animateNext = true;
    this.items = items;
    notifyDataSetChanged();
  }

  protected void setAnimateNext(boolean animateNext) {
    this.animateNext = animateNext;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public E getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids are positions, so they do not follow an item when the list is replaced.
    return i;
  }
}
