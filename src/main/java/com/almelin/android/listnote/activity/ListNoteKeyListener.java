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

    // The note is added, or speech started, on key down and the field clears on key up.
    if (v.isFocused()) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER: {
          if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.addTextField.setText("");
            processed = true;
          } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            ListNote.addNoteOrStartSpeech(activity);
            processed = true;
          }
        }
      }
    }

    return processed;
  }
}
