/*
 * Records the text of a tapped dialog choice for later confirmation.
 */
package com.almelin.android.listnote;

import android.content.DialogInterface;

/**
 * Dialog choice listener
 *
 */
final class ChoiceClickListener 
		implements DialogInterface.OnClickListener {
	ChoiceClickListener (CharSequence[] choices) {
		this.choices = choices;
	}
	public void onClick(DialogInterface dialog,
			int which) {
		// which indexes the choices array given to the constructor.
		Helper.speechReplacement = choices[which].toString();
	}
	
	private final CharSequence[] choices;
}
