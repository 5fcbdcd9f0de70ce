package com.almelin.android.listnote.activity;

import android.view.KeyEvent;
import android.view.View;

final class EditNoteKeyListener implements View.OnKeyListener {

	final EditNote editNote;

	EditNoteKeyListener(EditNote editNote0) {
		editNote = editNote0;
	}

	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Keycode 23 is the D-pad centre key; both branches have no effect and the event is always
		// passed on.
		if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == 23)
				&& keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
			keyEvent.getAction();
		}
		return false;
	}
}
