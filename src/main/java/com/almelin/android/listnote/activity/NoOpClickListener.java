package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

/**
 * Does nothing on click, so the dialog's own default handling is all that happens.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;

	NoOpClickListener(BackupActivity activityIn) {
		activity = activityIn;
	}

	public void onClick(DialogInterface dialog, int id) {
	}

}
