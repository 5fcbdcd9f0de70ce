/*
 * One-shot 45-second timer for EditNote: on expiry, unless speech is ready, it turns off
 * keep-screen-on and clears the editor's matching flag.
 */
package com.almelin.android.listnote.activity;

import android.os.CountDownTimer;

import com.almelin.android.listnote.Helper;

final class EditNoteIdleTimer extends CountDownTimer {

	final EditNote editNote;

	EditNoteIdleTimer(EditNote editNoteIn) {
		// The interval equals the total and onTick is empty, so only onFinish acts.
		super(45000L, 45000L);
		editNote = editNoteIn;
	}

	public final void onFinish() {
		if (!editNote.speechReady) {
			Helper.setKeepScreenOn(editNote, false);
			editNote.keepScreenOn = false;
		}
	}

	public final void onTick(long millisUntilFinished) {
	}
}
