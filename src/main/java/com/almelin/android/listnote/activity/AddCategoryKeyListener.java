/*
 * Key listener that, on the down press of Enter or the D-pad centre key, calls the owning
 * activity's returnText and then finishes it.
 */
package com.almelin.android.listnote.activity;

import android.view.KeyEvent;
import android.view.View;

final class AddCategoryKeyListener implements View.OnKeyListener {
  final AddCategory activity;

  AddCategoryKeyListener(AddCategory activity) {
    this.activity = activity;
  }

  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        activity.returnText();
        activity.finish();
      }
    }

    // Never consumes the event, even after finishing, so the view's own key handling still runs.
    return false;
  }
}
