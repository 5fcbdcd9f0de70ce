/*
 * Confirms the choice recorded by ChoiceClickListener and passes its text to a callback.
 */
package com.almelin.android.listnote;

import android.content.DialogInterface;

/**
 * Dialog selection listener.
 *
 */
final class ConfirmClickListener 
		implements DialogInterface.OnClickListener {
	ConfirmClickListener(ResultCallback callback) {
		this.callback = callback;
	}
	public void onClick(DialogInterface dialog,
			int which) {
		// With no recorded choice, the click neither saves nor reports anything.
		if (Helper.speechReplacement != null) {
			Helper.selectedChoice = Helper.speechReplacement;
			callback.onResult(Helper.speechReplacement);
		}
	}
	private final ResultCallback callback;
}
