package com.almelin.android.listnote.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Holds the popup so run can reach its activity and its edit field.
 */
final class PopupFocusRunnable implements Runnable {
  final NoteEditPopup popup;

  PopupFocusRunnable(NoteEditPopup popup) {
    this.popup = popup;
  }

  /**
   * Opens the soft keyboard on the popup's edit field once its focus has settled.
   */
  public final void run() {
    InputMethodManager inputMethodManager = (InputMethodManager) popup.activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    // Flag 0 sets neither SHOW_IMPLICIT nor SHOW_FORCED.
    inputMethodManager.showSoftInput(popup.popupEdit, 0);
  }
}
