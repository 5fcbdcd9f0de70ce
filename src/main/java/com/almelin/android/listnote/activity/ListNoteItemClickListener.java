/*
 * Item click handler for the note list that passes the row id of the tapped item, not its
 * position, to the activity's openViewFull.
 */
package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.AdapterView;

final class ListNoteItemClickListener implements AdapterView.OnItemClickListener {
  final ListNote activity;

  ListNoteItemClickListener(ListNote activity) {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    activity.openViewFull(id);
  }
}
