package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

/**
 * Re-encrypts every locked note from the old password to the new one, in the background.
 */
final class PasswordChangeTask extends AsyncTask<String, Void, Boolean> {

	private String oldPassword;

	private String newPassword;

	private final ProgressDialog progressDialog;

	final PasswordChange activity;

	PasswordChangeTask(PasswordChange activityIn) {

		super();
		activity = activityIn;
		progressDialog = new ProgressDialog(activity);

	}

	// can use UI thread here
	@Override
	protected final void onPreExecute() {
		progressDialog.setMessage(activity.getString(R.string.msg_pwd_change_pre));
		progressDialog.show();
	}

	// automatically done on worker thread (separate from UI thread)
	@Override
	protected final Boolean doInBackground(final String... args) {

		this.oldPassword = args[0];
		this.newPassword = args[1];

		// verify passwords are not blank
		if (Helper.isBlank(oldPassword) || Helper.isBlank(newPassword)) {
			return false;
		}

		// unlock each locked note with the old password and lock it again with the new one
		boolean allRelocked = true;
		// A null cursor counts as failure, so the stored key is left as it was. The notes change in
		// one transaction that is kept only when every note was relocked.
		SQLiteDatabase db = Helper.getSqlDatabase();
		db.beginTransaction();
		Cursor notesCursor = Helper.getDatabase().queryLocked();
		if (notesCursor == null) {
			allRelocked = false;
		} else {
			if (notesCursor.getCount() > 0) {
				notesCursor.moveToFirst();
				do {
					Note currentNote = NoteDatabaseAdapter.cursorToNote(notesCursor);
					// A note that will not open or will not relock marks the run as failed, but
					// the loop goes on with the rest; the rollback then returns every note to the
					// old password.
					if (Helper.getDatabase().unlockNote(currentNote, oldPassword)) {
						currentNote.setText(
							Helper.decryptNoteWithKey(currentNote,
								oldPassword));
						currentNote.setLocked(false);
						if (!Helper.getDatabase().lockNote(currentNote, newPassword)) {
							allRelocked = false;
							Log.e("PasswordChange","Could not lock note " +
									Long.toString(currentNote.getId()) + " for password change");
						}
					} else {
						allRelocked = false;
						Log.e("PasswordChange","Could not unlock note " +
								Long.toString(currentNote.getId()) + " for password change");
					}
				} while (notesCursor.moveToNext());
			}
			notesCursor.close();
		}
		if (allRelocked) db.setTransactionSuccessful();
		db.endTransaction();
		if (!allRelocked) {
			return false;
		} else {
			// Verifier and key are switched only once every note was relocked, so a partial
			// failure keeps the old password valid.
			Helper.setPasswordVerifier(newPassword);
			Helper.setEncryptionKey(newPassword);
		}

		return true;

	}

	// can use UI thread here
	@Override
	protected final void onPostExecute(final Boolean success) {

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (success) {
			Toast.makeText(activity, activity.getString(R.string.msg_pwd_change_done),
					Toast.LENGTH_SHORT).show();
	        // Closes the screen only on success, so the user can retry after a failure.
	        activity.finish();
		} else {
			Toast.makeText(activity, activity.getString(R.string.msg_pwd_change_failed),
					Toast.LENGTH_SHORT).show();
		}

	}

}
