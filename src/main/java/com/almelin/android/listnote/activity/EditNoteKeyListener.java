/*
 * Key listener for the note editor that takes no action of its own on any key.
 */
package com.almelin.android.listnote.activity;

import android.view.KeyEvent;
import android.view.View;

final class EditNoteKeyListener implements View.OnKeyListener {

	final EditNote editNote;

	EditNoteKeyListener(EditNote editNoteIn) {
		editNote = editNoteIn;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// The event is always passed on.
		return false;
	}
}
