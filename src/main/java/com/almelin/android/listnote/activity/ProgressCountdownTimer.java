package com.almelin.android.listnote.activity;

import android.os.CountDownTimer;

final class ProgressCountdownTimer extends CountDownTimer {

	final EditNote note;
	final int duration;

	/**
	 * Basic CountDownTimer modded slightly to update progress bar.
	 * 
	 * @param framenote
	 *            The main framenote object, in order to update the appropriate
	 *            UI elements. Also provides context.
	 * @param time
	 *            total countdown time in milliseconds
	 * @param dur
	 *            duration used to scale the progress bar
	 */
	ProgressCountdownTimer(EditNote framenote, long time, int dur) {
		// A 10 ms tick keeps the progress bar moving smoothly.
		super(time, 10L);
		this.note = framenote;
		this.duration = dur;
	}

	public final void onFinish() {
		note.finishEditing();
	}

	public final void onTick(long millisUntilFinished) {
		// Scales remaining time to the bar, e.g. max 100, 2500 ms left of 5000 gives 50; clamped
		// at zero.
		float progress = this.note.speechCountdown.getMax()
				* millisUntilFinished / this.duration;
		if (progress < 0.0f) {
			progress = 0.0f;
		}
		this.note.speechCountdown.setProgress(Math.round(progress));
	}
}
