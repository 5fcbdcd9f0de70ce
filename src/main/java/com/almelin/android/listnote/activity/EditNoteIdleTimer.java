package com.almelin.android.listnote.activity;

import android.os.CountDownTimer;

import com.almelin.android.listnote.Helper;

/**
 * Releases keep-screen-on after 45 seconds unless speech recognition is ready.
 */
final class EditNoteIdleTimer extends CountDownTimer {

	final EditNote editNote;

	EditNoteIdleTimer(EditNote editNote0) {
		super(45000L, 45000L);
		editNote = editNote0;
	}

	public final void onFinish() {
		if (!editNote.speechReady) {
			Helper.setKeepScreenOn(editNote, false);
			editNote.keepScreenOn = false;
		}
	}

	public final void onTick(long l) {
	}
}
