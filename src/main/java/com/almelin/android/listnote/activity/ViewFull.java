/*
 * Shows a single note using ListNote's list machinery. The overriding handleIntent stores the
 * starting intent and its id_note extra. onCreate then loads that note by id, or, when the id is
 * not positive, queries the intent's data URI. It binds the cursor to the list and shows the note
 * text in the status bar. Trashing or restoring a note also closes this screen.
 */
package com.almelin.android.listnote.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.NoteCursorAdapter;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

public class ViewFull extends ListNote {
  private long noteId;
  private Intent intent;
  private Note currentNote;

  @Override
  public final void trashNote(Note note) {
    // The note is trashed by id and this screen finishes before the toast is shown.
    noteStore.trashNote(note.getId());
    this.finish();
    Toast.makeText(this, this.getString(R.string.msg_note_trashed), Toast.LENGTH_SHORT).show();
  }

  @Override
  protected final void clearLastClicked() {
  }

  @Override
  public final void restoreOrTrashNote(Note selectedNote) {
    super.restoreOrTrashNote(selectedNote);
    this.finish();
  }

  @Override
  protected final void handleIntent() {
    intent = getIntent();
    // The default of 0 when no id is passed sends onCreate down the URI branch.
    noteId = intent.getLongExtra("id_note", 0L);
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    hideLayouts();

    // In both branches, any cursor already held is unmanaged and closed before it is replaced.
    if (noteId > 0L) {
      if (noteCursor != null) {
        stopManagingCursor(noteCursor);
        noteCursor.close();
      }

      noteCursor = noteStore.fetchNote(noteId);
      startManagingCursor(noteCursor);
    } else {
      if (noteCursor != null) {
        stopManagingCursor(noteCursor);
        noteCursor.close();
      }

      Uri uri = intent.getData();
      noteCursor = managedQuery(uri, null, null, null, null);
      startManagingCursor(noteCursor);
    }

    noteAdapter = new NoteCursorAdapter(this, noteCursor);
    noteList.setAdapter(noteAdapter);
    // cursorToNote can give null, and the status bar then falls back to the generic viewing-note
    // message.
    currentNote = NoteDatabaseAdapter.cursorToNote(noteCursor);

    if (currentNote != null) {
      showStatusBar(currentNote.toString());
    } else {
      showStatusBar(this.getString(R.string.msg_viewing_note));
    }

    selectFirstNote();

    Helper.setKeepScreenOn(this, true);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The view item is dropped from the inherited context menu.
    menu.removeItem(R.id.item_view);
  }

  /**
   * The unlocked note id is cleared whenever this view pauses.
   */
  public void onPause() {
    Helper.setUnlockedNoteId(0L);

    super.onPause();
  }
}
