package com.almelin.android.listnote.activity;

import android.os.CountDownTimer;

final class ProgressCountdownTimer extends CountDownTimer {

	final EditNote editNote;
	final int duration;

	/**
	 * Basic CountDownTimer modded slightly to update progress bar.
	 * 
	 * @param editNote
	 *            The editor activity, in order to update the appropriate
	 *            UI elements. Also provides context.
	 * @param millisInFuture
	 *            total countdown time in milliseconds
	 * @param duration
	 *            duration used to scale the progress bar
	 */
	ProgressCountdownTimer(EditNote editNote, long millisInFuture, int duration) {
		// A 10 ms tick keeps the progress bar moving smoothly.
		super(millisInFuture, 10L);
		this.editNote = editNote;
		this.duration = duration;
	}

	public final void onFinish() {
		editNote.finishEditing();
	}

	public final void onTick(long millisUntilFinished) {
		// Scales remaining time to the bar, e.g. max 100, 2500 ms left of 5000 gives 50; clamped
		// at zero.
		float progress = this.editNote.speechCountdown.getMax()
				* millisUntilFinished / this.duration;
		if (progress < 0.0f) {
			progress = 0.0f;
		}
		this.editNote.speechCountdown.setProgress(Math.round(progress));
	}
}
