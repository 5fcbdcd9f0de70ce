package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection events are accepted but ignored.
 */
final class ListNoteItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final ListNote listNote;

	ListNoteItemSelectedListener(ListNote note) {
		listNote = note;
	}

	public final void onItemSelected(AdapterView parent, View view, int id, long arg3) {
	}

	public final void onNothingSelected(AdapterView arg0) {
	}
}
