/*
 * Dialog button handler that writes "showed_speech_recognizer_missing" as true through Helper's
 * shared editor and commits it at once, so the flag persists.
 */
package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

import com.almelin.android.listnote.Helper;

final class SpeechMissingDismissListener implements DialogInterface.OnClickListener {
  final ListNote activity;

  SpeechMissingDismissListener(ListNote activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int whichButton) {
    Helper.listNoteEditor.putBoolean("showed_speech_recognizer_missing", true);
    Helper.listNoteEditor.commit();
  }
}
