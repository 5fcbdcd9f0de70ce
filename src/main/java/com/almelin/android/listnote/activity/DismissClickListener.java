package com.almelin.android.listnote.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog given at construction; the rate dialog's button for postponing uses it.
 */
final class DismissClickListener implements View.OnClickListener {

	final Dialog dialog;

	DismissClickListener(Dialog dialogIn) {
		dialog = dialogIn;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}

}
