/*
 * Prepares a chosen backup for restore off the UI thread. The backup passed as the first execute
 * argument is decrypted to bakv.temp and unzipped into the temp directory. The backup's verifier
 * is then read back and used to decide whether the restore needs a password. onPostExecute then
 * calls the activity's initRestore or shows a failure toast.
 */
package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.DatedCategory;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

import java.io.IOException;

final class BackupPrepareTask extends AsyncTask<Object, Void, Boolean> {

	final BackupActivity activity;
	private final ProgressDialog progressDialog;
	private DatedCategory backup;

	BackupPrepareTask(BackupActivity activityIn) {
		activity = activityIn;
		progressDialog = new ProgressDialog(this.activity);
	}

	/**
	 * Returns true unless decryptFile or unzipFile throws IOException.
	 */
	private static boolean copyBackup(DatedCategory backup) {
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
		boolean result = false;

		backup = (DatedCategory) params[0];
		if (copyBackup(backup)) {
			Helper.setBackupVerifier(BackupActivity.readEncKey());
			// A password is assumed required, then cleared if Helper.checkPassword passes or the
			// backup carries the default verifier; in that second case the session key is set to
			// the fixed string "password".
			activity.setPasswordRequired(true);

			if (Helper.checkPassword()) {
				activity.setPasswordRequired(false);
			}

			if (Helper.getBackupVerifier().equals(Helper.getDefaultVerifier())) {
				Helper.setSessionKey("password");
				activity.setPasswordRequired(false);
			}

			// result is true whenever the files were extracted, whatever the password outcome.
			result = true;
		}

		return result;
	}

	protected final void onPostExecute(Boolean result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result) {
			activity.initRestore();
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.backup_msg_prepare_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected final void onPreExecute() {
		progressDialog.setMessage(activity
				.getString(R.string.backup_msg_prepare_pre));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
