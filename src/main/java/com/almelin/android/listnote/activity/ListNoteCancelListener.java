/*
 * Dialog button handler for ListNote that only cancels the dialog, which also fires any cancel
 * listener set on it.
 */
package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

final class ListNoteCancelListener implements android.content.DialogInterface.OnClickListener {

	final ListNote listNote;

	ListNoteCancelListener(ListNote activity) {
		listNote = activity;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
