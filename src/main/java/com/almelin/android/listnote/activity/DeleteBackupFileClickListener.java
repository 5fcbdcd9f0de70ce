package com.almelin.android.listnote.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

/**
 * Deletes the file of activity.selectedBackup when the dialog is confirmed. On success, the backup
 * list is reloaded from activity.backupPath so the entry disappears, and a toast follows. On
 * failure, only a different toast is shown.
 */
final class DeleteBackupFileClickListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;

	DeleteBackupFileClickListener(BackupActivity activityIn) {
		activity = activityIn;
	}

	public void onClick(DialogInterface dialog, int id) {
        if (Helper.deleteNoteFile(activity.selectedBackup.getFilePath())) {
            activity.loadBackupList(activity.backupPath);
            Toast.makeText(activity, activity.getString(R.string.backup_msg_file_deleted),
                Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.backup_msg_file_not_deleted),
                Toast.LENGTH_LONG).show();
        }

    }
}
