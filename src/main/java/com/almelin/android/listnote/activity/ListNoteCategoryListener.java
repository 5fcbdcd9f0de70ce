/*
 * Spinner selection handler that switches ListNote's note list to the chosen category and keeps a
 * three-step history of categories.
 */
package com.almelin.android.listnote.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.almelin.android.listnote.CategoryView;
import com.almelin.android.listnote.Helper;

final class ListNoteCategoryListener implements AdapterView.OnItemSelectedListener {

	final ListNote listNote;

	ListNoteCategoryListener(ListNote activity) {
		listNote = activity;
	}

	public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		Cursor selectedItemCursor = (Cursor) adapterView
				.getSelectedItem();
		// Reads the category column from the row the selected cursor is positioned on.
		String category = selectedItemCursor.getString(selectedItemCursor
				.getColumnIndex("category"));
		listNote.setCursorForCategory(category);
		if (view != null) {
			((CategoryView) view).showSelected();
		}
		// setCursorForCategory must run first so noteCursor already holds the new category's rows.
		listNote.noteAdapter.changeCursor(listNote.noteCursor);
		// The first selection only sets lastCategory, and reselecting the same category changes
		// nothing else; a new one shifts the history, so A then B then C leaves back A, prev B,
		// last C.
		if (Helper.isBlank(listNote.lastCategory)) {
			listNote.lastCategory = category;
		} else if (!category.equals(listNote.lastCategory)) {
			listNote.backCategory = listNote.prevCategory;
			listNote.prevCategory = listNote.lastCategory;
			listNote.lastCategory = category;
			// Checked items and scroll position are reset only when the category really changes.
			listNote.noteList.clearChoices();
			listNote.noteList.setSelectionFromTop(0, 0);
		}
	}

	public final void onNothingSelected(AdapterView parent) {
	}
}
