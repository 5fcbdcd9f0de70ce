/*
 * Extracts a backup for viewing. In the background, the backup passed as the first execute
 * argument is decrypted to bakv.temp and unzipped into the temp directory. On success
 * onPostExecute sets the backup verifier from BackupActivity.readEncKey and starts ListNoteBackup
 * with mode_backup set and the extracted voicepad_data path. On failure it shows a toast.
 */
package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.DatedCategory;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

import java.io.IOException;

final class BackupViewTask extends AsyncTask<Object, Void, Boolean> {

	final BackupActivity activity;
	private final ProgressDialog progressDialog;
	private DatedCategory backup;

	BackupViewTask(BackupActivity activityIn) {
		activity = activityIn;
		progressDialog = new ProgressDialog(this.activity);
	}

	/**
	 * Same decrypt and unzip steps as BackupPrepareTask.copyBackup; returns false only when one of
	 * them throws IOException.
	 */
	private static boolean copyBackupForView(DatedCategory backup) {
		boolean success = true;

		try {
			Helper.decryptFile(backup.getFilePath(), Helper
					.getTempFilePath("bakv.temp"));
			Helper.unzipFile(
					Helper.getTempFilePath("bakv.temp"),
					Helper.getTempFilePath(""));
		} catch (IOException e) {
			success = false;
			Log.e("ListNote", e.getMessage(), e);
		}

		return success;
	}

	protected final Boolean doInBackground(Object... params) {
		backup = (DatedCategory) params[0];
		return copyBackupForView(backup);
	}

	protected final void onPostExecute(Boolean result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result) {
			// Read on the UI thread here, whereas the prepare task reads the key in
			// doInBackground.
			Helper.setBackupVerifier(BackupActivity.readEncKey());
			String copiedDatabase = Helper
					.getTempFilePath("voicepad_data");
			Intent intent = new Intent(activity, ListNoteBackup.class);
			intent.putExtra("mode_backup", true);
			intent.putExtra("db_path_backup", copiedDatabase);
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.backup_msg_view_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected final void onPreExecute() {
		progressDialog.setMessage(activity
				.getString(R.string.backup_msg_view_pre));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
