package com.almelin.android.listnote.activity;

import com.almelin.android.listnote.Helper;

final class ScrollToPositionRunnable implements Runnable {
  final int position;
  final ListNote activity;

  ScrollToPositionRunnable(ListNote activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  /**
   * The saved list position serves as the list index, and position as the pixel offset from the top.
   */
  public final void run() {
    activity.noteList.setSelectionFromTop(Helper.getListPosition(), position);
  }
}
