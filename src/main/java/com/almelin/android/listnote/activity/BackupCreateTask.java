/*
 * Runs a backup off the UI thread. onPreExecute shows a progress dialog, doInBackground calls
 * createBackup, and onPostExecute dismisses the dialog, reloads the activity's backup list on
 * success and shows a result toast. createBackup lists the database file and any -shm and -wal
 * companions, adds an info file from writeBackupInfo, zips them to a temp file and passes that to
 * Helper.encryptFile under a timestamped .bak name. A matching .id properties file holding the
 * save time and note count is written beside it.
 */
package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnotefree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backup creation task used in background thread
 * 
 */
final class BackupCreateTask extends AsyncTask<Object, Void, Boolean> {

	final BackupActivity activity;
	private final ProgressDialog progressDialog;

	BackupCreateTask(BackupActivity activityIn) {
		activity = activityIn;
		progressDialog = new ProgressDialog(this.activity);
	}

	/**
	 * Writes temp.inf holding a JSON object with the current date and the verifier, passed through
	 * Helper.encryptText. Returns false if no verifier is found, on a JSON error, or when
	 * writeTempFile reports failure.
	 */
	private static boolean writeBackupInfo() {
		String pcode = Helper.listNotePrefs
				.getString("pcode_verifier", "");
		// A blank stored verifier falls back to the default one; if that is null too, no info file
		// is written and the whole backup is abandoned.
		if (Helper.isBlank(pcode)) {
			pcode = Helper.getDefaultVerifier();

			if (pcode == null) {
				return false;
			}
		}

		boolean wroteInfo = false;
		try {
			JSONObject idJson = new JSONObject();
			SimpleDateFormat dateFormatter = (SimpleDateFormat) SimpleDateFormat
					.getInstance();
			Date now = new Date();
			dateFormatter.applyPattern("MMM-d-yyyy-HH:mm:ss:SSS");
			idJson.put("date", dateFormatter.format(now));

			idJson.put("enc", pcode);
			String encap = Helper.encryptText(idJson.toString());
			// Removes any temp.inf left by an earlier run before writing the new one.
			Helper.deleteTempFile("temp.inf");
			wroteInfo = Helper.writeTempFile("temp.inf", encap);
		} catch (JSONException e) {
			Log.e("BackupActivity", "Could not encode json. " + e.getMessage());
		}
		return wroteInfo;
	}

	private static Boolean createBackup() {
		boolean success = false;

		String fullDbPath = Helper.getSqlDatabase().getPath();
		// SQLite keeps write-ahead data in these side files, so they are copied when present to
		// capture changes not yet merged into the main file.
		File shmFile = new File(fullDbPath + "-shm");
		File walFile = new File(fullDbPath + "-wal");
		File backupDir = new File(Helper.getBackupDir(),
				"data/listnote");
		// Creates the backup directory, including missing parents, on first use.
		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}

		SimpleDateFormat dateFormatter = (SimpleDateFormat) SimpleDateFormat
				.getInstance();
		Date now = new Date();
		// Timestamps the name to the millisecond, so a save at 14:05:09.123 yields a name ending
		// _1405_09123; the .bak and .id files share it.
		dateFormatter.applyPattern("MMM-d-yyyy_HHmm_ssSSS");
		String backupName = dateFormatter.format(now);

		try {
			List<String> backupFiles = new ArrayList<String>();

			backupFiles.add(fullDbPath);
			if (shmFile.exists()) {
				backupFiles.add(fullDbPath + "-shm");
			}
			if (walFile.exists()) {
				backupFiles.add(fullDbPath + "-wal");
			}

			// Without the info file nothing is archived and the task returns false.
			if (writeBackupInfo()) {
				backupFiles.add(Helper
						.getTempFilePath("temp.inf"));
				// Zips to bak.temp in the temp directory, then encrypts that into the backup
				// directory as the .bak file.
				Helper.zipFiles(backupFiles.toArray(new String[] {}),
						Helper.getTempFilePath("bak.temp"));
				Helper.encryptFile(
						Helper.getTempFilePath("bak.temp"),
						backupDir.getPath() + "/" + backupName
								+ ".bak");

				String idPath = backupDir.getPath() + "/" + backupName
						+ ".id";

				Properties idProperties = new Properties();
				idProperties.setProperty("timestamp",
						Long.toString(Helper.currentTimeMillis()));
				idProperties.setProperty("notes",
						Integer.toString(Helper.getNoteCount()));
				// The backup list shows only backups with their .id file, so the task succeeds
				// only once that file is written.
				try {
					FileOutputStream idFile = new FileOutputStream(idPath);
					try {
						idProperties.store(idFile,
								"This id file must accompany the corresponding bak file");
					} finally {
						// close runs in finally so the stream is released even when store throws;
						// success is set only after both steps complete.
						idFile.close();
					}
					success = true;
				} catch (IOException e) {
					Log.e("BackupActivity",
							"Could not store properties file: " + e.getMessage());
				}
			} else {
				Log.e("BackupActivity", "Could not create Info File");
			}
		} catch (IOException e) {
			// An IOException from zipping or encrypting lands here, leaving success false.
			Log.e("ListNote", e.getMessage(), e);
			success = false;
		}

		return success;
	}

	protected final Boolean doInBackground(Object... params) {
		return createBackup();
	}

	protected final void onPostExecute(Boolean result) {
		// Runs on the UI thread after doInBackground; the dialog is dismissed only if it is still
		// showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (result) {
			// Reloads the list so the new backup appears.
			activity.loadBackupList(activity.backupPath);
			Toast.makeText(activity,
					activity.getString(R.string.backup_msg_done),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.backup_msg_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected final void onPreExecute() {
		progressDialog.setMessage(activity
				.getString(R.string.backup_msg_pre));
		progressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot close the dialog while the backup runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
