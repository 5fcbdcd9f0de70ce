package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

/**
 * Shows the notes of a backup read-only; its locked notes open with the backup's password.
 */
public class ListNoteBackup extends ListNote {

	/** The open note list, which a restore must still find and close once this view is left. */
	private Activity openList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate runs. onDestroy puts this list back as
		// Helper.currentActivity, so a later restore still finds it and can close it.
		openList = Helper.currentActivity;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected NoteDatabaseAdapter openNoteStore() {
		NoteDatabaseAdapter backup = new NoteDatabaseAdapter(this).open();
		// The adapter opened on the live database is pointed at the backup file from
		// "db_path_backup" instead, opened read-only.
		backup.setDatabase(SQLiteDatabase.openDatabase(getIntent().getStringExtra("db_path_backup"), null,
				SQLiteDatabase.OPEN_READONLY));
		return backup;
	}

	@Override
	protected void handleIntent() {
		hideLayouts();
		showStatusBar(getString(R.string.msg_viewing_backup));
	}

	/** A tap expands the note in place, after the backup's password for a locked one. */
	@Override
	public void openViewFull(long id) {
		Helper.pendingViewNoteId = 0;
		Cursor cursor = noteStore.fetchNote(id);
		Note note = NoteDatabaseAdapter.cursorToNote(cursor);
		cursor.close();
		// The password is asked for only if the note is locked, is not already the unlocked one,
		// and the session key cannot decrypt it.
		if (note != null && note.isLocked() && Helper.getUnlockedNoteId() != id
				&& Helper.decryptNoteWithKey(note, Helper.getSessionKey()) == null) {
			Intent intent = new Intent(this, PasswordEntry.class);
			intent.putExtra("passthrough_action_code", ACTION_VIEW);
			intent.putExtra("note_serialized", note);
			intent.putExtra("class_name", ListNoteBackup.class.getSimpleName());
			startActivityForResult(intent, REQUEST_PASSWORD);
			return;
		}
		// Marking the note unlocked lets the next refresh show its text without asking again.
		Helper.setUnlockedNoteId(id);
		Helper.expandedNoteId = id;
		refreshList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Entries that would change a note are removed, since the backup is opened read-only.
		menu.removeItem(R.id.item_cross);
		menu.removeItem(R.id.item_lock);
		menu.removeItem(R.id.item_quick_edit);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu for the backup.
		return false;
	}

	@Override
	public void onDestroy() {
		// Closes only the backup's database. The database held in Helper is left open.
		noteStore.getDatabase().close();
		super.onDestroy();
		// Restored after super.onDestroy, so the list captured in onCreate is current again.
		Helper.currentActivity = openList;
	}
}
