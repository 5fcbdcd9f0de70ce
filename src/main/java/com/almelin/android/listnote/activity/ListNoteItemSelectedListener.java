/*
 * Item-selection listener for ListNote whose two callbacks are empty, so selecting or clearing an
 * item does nothing here.
 */
package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.AdapterView;

final class ListNoteItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final ListNote listNote;

	ListNoteItemSelectedListener(ListNote activity) {
		listNote = activity;
	}

	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
	}

	public final void onNothingSelected(AdapterView parent) {
	}
}
