package com.almelin.android.listnote.activity;

import android.view.KeyEvent;
import android.view.View;

final class ListNoteKeyListener implements View.OnKeyListener {
  final ListNote activity;

  ListNoteKeyListener(ListNote activity) {
    this.activity = activity;
  }

  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean processed = false;

    // 23 is d-pad center and 66 is Enter. Voice input starts on key down and the field clears on
    // key up.
    if (v.isFocused()) {
      switch (keyCode) {
        case 23:
        case 66: {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.addTextField.setText("");
            processed = true;
          } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ListNote.startVoiceInput(activity);
            processed = true;
          }
        }
      }
    }

    return processed;
  }
}
