package com.almelin.android.listnote;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.almelin.android.listnote.database.NoteDatabaseAdapter;

/**
 * Re-encrypts all locked notes with a new key in the background
 * to preserve device responsiveness.
 *
 */
final class PasswordChangeTask extends 
		AsyncTask {
	
	// Before the avalanche begins, show the dialog
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground.
		Helper.showPasswordChangeProgressDialog(true);
	}
	
	// Change the password in background
	@Override
	protected Object doInBackground(Object ... ignore) {
		boolean realRc = false;
		
		// key that every locked note is re-encrypted with
		lockKey = Helper.newAuthKey();
		
		// A null cursor fails the change, and an empty one succeeds without touching any note.
		Cursor lockedNotes = Helper.noteDatabase.queryLocked();
		if (null == lockedNotes) {
			// something is wrong and we couldn't start the changeover
			realRc = false;
		}
		else if (0 >= lockedNotes.getCount()) {
			// There are no notes to change over; consider this a success
			realRc = true;
			lockedNotes.close();
		}
		else {
			realRc = true;
			// decrypt each note and then encrypt the decrypted text
			// with the new key
			lockedNotes.moveToFirst();
			// A failed note does not stop the loop; the rest are still processed, but the result
			// becomes false.
			do {
				Note note = NoteDatabaseAdapter.cursorToNote(lockedNotes);
				// The note is decrypted only after clearLock succeeds, then locked again with the
				// new key.
				final boolean unlocked = Helper.noteDatabase.clearLock(note);
				if (unlocked) {
					note.setText(Helper.decryptNote(note));
					note.setLocked(false);
					if (!Helper.noteDatabase.lockNote(note,lockKey)) {
						Log.e("Helper","Could not lock note " + Long.toString(note.getId()) +
								" for setup");
					realRc = false;
					}
				} else {
					Log.e("Helper","Could not unlock note " + Long.toString(note.getId()) +
							" for setup");
					realRc = false;
				}
			} while (lockedNotes.moveToNext());
			lockedNotes.close();
		}
		
		Boolean rc = Boolean.valueOf(realRc);
		// Settings change only when every note succeeded. Notes handled before a failure have
		// already been passed the new key.
		if (realRc) {
			Helper.listNoteEditor.putString("pcode", "");
			Helper.listNoteEditor.commit();
			Helper.setPasswordVerifier(lockKey);
		}
		return rc;
	}
	
	@Override
	protected void onPostExecute(Object value) {
		// doInBackground always returns a non-null Boolean, so this cast and unboxing are safe
		// from null.
		Boolean rc = (Boolean) value;
		boolean booleanRc = rc.booleanValue();
		// done!
		Helper.showPasswordChangeProgressDialog(false);
		if (!booleanRc) {
			final String errorMsg = "Password change setup failed...";
			Log.e("Helper",errorMsg);
		}
	}
	PasswordChangeTask(Helper helper) {
		super();
		this.helper = helper;
	}
	private String lockKey;
	final Helper helper;
}
