/*
 * Dialog button handler with an empty body, so the button only dismisses the dialog; the held
 * activity is never read.
 */
package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  final ListNote activity;

  NoOpDialogClickListener(ListNote activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialog, int whichButton) {
  }
}
