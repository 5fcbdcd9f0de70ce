/*
 * Focusable popup for editing one note's text in place. The constructor fills the edit field from
 * the note and wires the confirm and cancel buttons. Confirm writes the edited text into the note
 * and saves it through the activity, but only when the text changed. Both buttons then ask the
 * activity to dismiss the popup. Each time the field gains focus, a PopupFocusRunnable is posted
 * to run after a delay.
 */
package com.almelin.android.listnote.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.almelin.android.listnote.Note;
import com.almelin.android.listnotefree.R;

import java.io.Serializable;

final class NoteEditPopup extends PopupWindow implements View.OnClickListener, View.OnFocusChangeListener, Serializable {
  final ListNote activity;
  private Note note;
  EditText popupEdit;
  private Button confirmButton;
  private Button cancelButton;

  public NoteEditPopup(ListNote activity, Note note, View contentView) {
    // The popup is 300 by 300 pixels, and the final true makes it focusable so the EditText can
    // take keyboard input.
    super(contentView, 300, 300, true);

    this.activity = activity;
    this.note = note;
    popupEdit = (EditText)contentView.findViewById(R.id.popupEdit);
    popupEdit.setOnFocusChangeListener(this);
    setPopupText(this.note.toString());
    popupEdit.requestFocus();
    confirmButton = (Button)contentView.findViewById(R.id.popupButtonConfirm);
    cancelButton = (Button)contentView.findViewById(R.id.popupButtonCancel);
    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }

  public final Note getNote() {
    return note;
  }

  /**
   * Replaces the whole field content; the constructor uses it to show the note's current text.
   */
  public final void setPopupText(String text) {
    popupEdit.setText("");
    popupEdit.append(text);
  }

  public final void dismissKeyboard() {
    activity.hideKeyboard(popupEdit);
  }

  public final void onClick(View v) {
    if (v.getId() == confirmButton.getId()) {
      // Because toString returns the live field text, this compares the edited text with the
      // stored text and skips the save when nothing changed.
      String current = toString();

      if (!note.toString().equals(current)) {
        note.setText(current);
        activity.saveNote(note);
      }

      activity.dismissEditPopup();
    } else if (v.getId() == cancelButton.getId()) {
      activity.dismissEditPopup();
    }
  }

  public final void onFocusChange(View v, boolean hasFocus) {
    if (v.getId() == popupEdit.getId() && hasFocus) {
      // Runs PopupFocusRunnable 100 ms later on this thread's looper, and only when the edit field
      // gains focus.
      new Handler().postDelayed(new PopupFocusRunnable(this), 100L);
    }
  }

  /**
   * Returns the field's current text, not the note's text, and onClick relies on that.
   */
  @Override
  public final String toString() {
    return popupEdit.getText().toString();
  }
}
