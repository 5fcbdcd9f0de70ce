/*
 * Restores the extracted database over the live one. onPreExecute shuts down any open ListNote
 * screen (its cursor, the provider's database through a dbclose query, and the activity itself),
 * records this in listNoteClosed and shows a progress dialog. doInBackground closes the helper's
 * database, copies voicepad_data and its -shm and -wal files from the temp directory over the
 * database files, and reopens the database only when the main copy worked. onPostExecute reopens
 * the provider's database if it was closed, marks Helper as importing on success and reports the
 * outcome.
 */
package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.ListNoteProvider;
import com.almelin.android.listnotefree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

final class BackupRestoreTask extends AsyncTask<Object, Void, Boolean> {

	final BackupActivity activity;
	private final ProgressDialog progressDialog;
	/**
	 * Set in onPreExecute when a ListNote screen was shut down, so onPostExecute knows to send
	 * dbopen.
	 */
	private boolean listNoteClosed;

	BackupRestoreTask(BackupActivity activityIn) {
		listNoteClosed = false;
		activity = activityIn;
		progressDialog = new ProgressDialog(this.activity);
	}

	/**
	 * Replaces targetPath with sourcePath. Returns false, leaving the target untouched, if the source
	 * is missing; a copy failure after the delete can leave the target gone.
	 */
	private static boolean copyFile(String sourcePath, String targetPath) {
		boolean success = false;
		File source = new File(sourcePath);
		if (source.exists()) {
			File target = new File(targetPath);
			if (target.exists()) {
				target.delete();
			}

			FileChannel src = null;
			try {
				// transferTo copies the source from offset 0 for its full size; both channels are
				// closed in finally.
				src = new FileInputStream(source).getChannel();
				FileChannel dst = null;
				try {
					dst = new FileOutputStream(target).getChannel();
					src.transferTo(0L, src.size(), dst);
				} finally {
					if (src != null) {
						src.close();
					}
					if (dst != null) {
						dst.close();
					}
				}

				success = true;
			} catch (IOException e) {
				Log.e("BackupActivity", "Problem copying file: "
						+ e.getMessage());
			}
		} else {
			Log.e("BackupActivity", "Input file does not exist");
		}

		return success;
	}

	protected final Boolean doInBackground(Object... params) {
		boolean result = false;
		// The path is read while the database is still open, because the copies below need it
		// after closeDatabase.
		String fullDbPath = Helper.getSqlDatabase().getPath();

		// The database is closed before its files are overwritten and reopened only afterwards.
		Helper.closeDatabase();

		if (copyFile(Helper.getTempFilePath("voicepad_data"),
				fullDbPath)) {
			result = true;
			// Side-file results are ignored: when the backup has no -shm or -wal file, copyFile
			// logs, returns false and leaves any existing side file in place.
			copyFile(
					Helper.getTempFilePath("voicepad_data" + "-shm"),
					fullDbPath + "-shm");
			copyFile(
					Helper.getTempFilePath("voicepad_data" + "-wal"),
					fullDbPath + "-wal");
			// If the main copy fails, the database is not reopened here and result stays false.
			Helper.openDatabase();
		}

		return result;
	}

	protected final void onPostExecute(Boolean result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (listNoteClosed) {
			// Tells the provider to reopen its database, which onPreExecute closed.
			activity.getContentResolver()
					.query(Uri.parse(ListNoteProvider.rootUri + "dbopen"),
							null, null, null, null);
		}

		if (result) {
			Helper.setImporting(true);
			Toast.makeText(activity,
					activity.getString(R.string.backup_msg_restore_done),
					Toast.LENGTH_SHORT).show();

			// When a password was required, or the session key is the default "password", the
			// session key becomes the password verifier and a second, long toast is shown.
			if (activity.isPasswordRequired()) {
				Helper.setPasswordVerifier(Helper.getSessionKey());
				Toast.makeText(activity,
						activity.getString(R.string.backup_msg_restore_pwd),
						Toast.LENGTH_LONG).show();
			} else if (Helper.getSessionKey().equals("password")) {
				Helper.setPasswordVerifier(Helper.getSessionKey());
				Toast.makeText(activity,
						activity.getString(R.string.backup_msg_restore_pwd),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.backup_msg_restore_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected final void onPreExecute() {
		// Only when a screen is open: it is cast to ListNote, its cursor closed and the provider's
		// database closed before the screen finishes.
		if (Helper.currentActivity != null) {
			((ListNote) Helper.currentActivity).closeCursor();
			activity.getContentResolver()
					.query(Uri.parse(ListNoteProvider.rootUri + "dbclose"),
							null, null, null, null);
			Helper.currentActivity.finish();
			Helper.currentActivity = null;
			listNoteClosed = true;
		}

		progressDialog.setMessage(activity
				.getString(R.string.backup_msg_restore_pre));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
