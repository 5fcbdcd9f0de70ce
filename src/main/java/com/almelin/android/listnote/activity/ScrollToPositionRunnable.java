package com.almelin.android.listnote.activity;

import com.almelin.android.listnote.Helper;

final class ScrollToPositionRunnable implements Runnable {
  final int offsetTop;
  final ListNote activity;

  ScrollToPositionRunnable(ListNote activity, int offsetTop) {
    this.activity = activity;
    this.offsetTop = offsetTop;
  }

  /**
   * The saved list position serves as the list index, and offsetTop as the pixel offset from the top.
   */
  public final void run() {
    activity.noteList.setSelectionFromTop(Helper.getListPosition(), offsetTop);
  }
}
