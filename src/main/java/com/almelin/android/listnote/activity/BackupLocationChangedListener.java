package com.almelin.android.listnote.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

/**
 * Applies the backup location the user picked, once the dialog is confirmed. It reads
 * activity.lastPath, which BackupLocationChoiceListener sets on each tap. The backup directory is
 * changed and reloaded only when lastPath is set and differs from the location that was current.
 */
final class BackupLocationChangedListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;

	final String location;

	BackupLocationChangedListener(BackupActivity activityIn, String locationIn) {
		activity = activityIn;
		location = locationIn;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (activity.lastPath != null) {
			if (!activity.lastPath.equals(location)) {
				Helper.setBackupDir(activity.lastPath);
				activity.loadStorageRoot();
				Toast.makeText(activity, activity.getString(R.string.backup_text_location_changed),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
