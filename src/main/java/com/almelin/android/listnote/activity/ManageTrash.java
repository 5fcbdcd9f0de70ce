package com.almelin.android.listnote.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.almelin.android.DialogHelper;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

/**
 * Lists the trashed notes, newest first. A tap opens the context menu to restore a note or delete
 * it for good; the button empties the whole trash after a confirmation.
 */
public class ManageTrash extends BaseActivity implements View.OnClickListener {
  NoteDatabaseAdapter database;
  private ListView trashList;
  private SimpleCursorAdapter adapter;

  private void loadTrash() {
    adapter.changeCursor(database.queryTrashed());
  }

  /**
   * Removes every trashed note and its search entry; notes outside the trash stay.
   */
  final void emptyTrash() {
    SQLiteDatabase db = database.getDatabase();
    // Both deletes commit together or not at all. An exception rolls back the search rows already
    // removed.
    db.beginTransaction();
    try {
      // This must run before the next statement: the subquery finds the trashed ids only while
      // their note rows still exist.
      db.execSQL("DELETE FROM note_search WHERE _id IN (SELECT _id FROM note WHERE trashed = 1);");
      db.execSQL("DELETE FROM note WHERE trashed = 1;");
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }

    // Reloaded after the transaction ends, so the list shows the committed state.
    loadTrash();
    Toast.makeText(this, getString(R.string.manage_trash_msg_emptied), Toast.LENGTH_SHORT).show();
  }

  private void deleteNote(long id) {
    // The note table takes the id as a string argument. note_search uses the numeric binding
    // below.
    String[] args = new String[] { String.valueOf(id) };
    // note_search (FTS3) gives _id no integer affinity: the id is bound as a number to match.
    database.getDatabase().execSQL("DELETE FROM note_search WHERE _id = ?;", new Object[] { id });
    database.getDatabase().delete("note", "_id = ?", args);
  }

  public void onClick(View v) {
    DialogHelper.createBuilder(this)
        .setIcon(R.drawable.ic_dialog_alert)
        .setTitle(getString(R.string.manage_trash_empty))
        .setMessage(getString(R.string.manage_trash_msg_empty))
        .setPositiveButton(getString(R.string.text_button_yes), new EmptyTrashClickListener(this))
        .setNegativeButton(getString(R.string.text_button_cancel), null)
        .show();
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.manage_trash);
    setTitle(getString(R.string.manage_trash_title));

    database = Helper.getDatabase();
    // Plain rows: NoteView needs a ListNote as its context.
    adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, database.queryTrashed(),
        new String[] { "content", "category" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);

    trashList = (ListView)findViewById(R.id.trashList);
    trashList.setAdapter(adapter);
    trashList.setEmptyView(findViewById(R.id.trashEmpty));
    trashList.setOnItemClickListener(new TrashItemClickListener(this));
    registerForContextMenu(trashList);

    Button emptyButton = (Button)findViewById(R.id.buttonEmptyTrash);
    emptyButton.setOnClickListener(this);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    getMenuInflater().inflate(R.menu.manage_trash_context, menu);
  }

  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

    switch (item.getItemId()) {
      case R.id.trash_restore : {
        // A note whose category was deleted gets the category back, so it shows up there again.
        Cursor row = (Cursor)adapter.getItem(info.position);
        database.insertCategory(row.getString(row.getColumnIndex("category")));
        database.restoreNote(info.id);
        loadTrash();
        Toast.makeText(this, getString(R.string.manage_trash_msg_restored), Toast.LENGTH_SHORT).show();
        return true;
      }

      case R.id.trash_delete : {
        // Permanent: the note and its search entry are deleted, not just moved out of the trash.
        deleteNote(info.id);
        loadTrash();
        Toast.makeText(this, getString(R.string.manage_trash_msg_deleted), Toast.LENGTH_SHORT).show();
        return true;
      }

      default: {
        return super.onContextItemSelected(item);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Passing null lets the adapter close the trash cursor.
    adapter.changeCursor(null);

    super.onDestroy();
  }
}
