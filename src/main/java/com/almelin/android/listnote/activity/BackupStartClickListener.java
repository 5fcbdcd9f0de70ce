package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

/**
 * Passes activity.selectedBackup to a new BackupPrepareTask, so that field must be set before this
 * button can be clicked.
 */
final class BackupStartClickListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;

	BackupStartClickListener(BackupActivity activityIn) {
		activity = activityIn;
	}

	public void onClick(DialogInterface dialog, int id) {
		(new BackupPrepareTask(activity)).execute(activity.selectedBackup);
	}
}
