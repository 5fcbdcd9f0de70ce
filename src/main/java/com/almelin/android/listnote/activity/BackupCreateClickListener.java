/*
 * Starts a BackupCreateTask when external storage is available, and otherwise shows a short error
 * toast; the analytics event is recorded only when the task actually starts.
 */
package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.Toast;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnotefree.R;

final class BackupCreateClickListener implements View.OnClickListener {

	final BackupActivity activity;

	BackupCreateClickListener(BackupActivity activityIn) {
		activity = activityIn;
	}

	public void onClick(View view) {

		if (BackupActivity.isExternalStorageAvailable()) {
			Analytics.getInstance().trackUserAction("BackupCreate");
			(new BackupCreateTask(activity)).execute();
		} else {
			Toast.makeText(activity,
					 activity.getString(R.string.backup_error_external),
					Toast.LENGTH_SHORT).show();
		}
	}
}
