package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almelin.android.listnote.CategoryView;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.NoteView;
import com.almelin.android.listnotefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note list, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ListNoteTest {

	static NoteView row(ListView list, int position) {
		return (NoteView) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void startShowsAllNotesNewestFirstAndCategoriesWithCounts() throws Exception {
		Helper.getDatabase().insertCategory("Work");
		Helper.getDatabase().createNote("Uncategorized", "buy milk", false);
		Thread.sleep(5);
		Helper.getDatabase().createNote("Work", "call Bob", false);

		ListNote activity = Robolectric.buildActivity(ListNote.class).setup().get();

		ListView list = activity.findViewById(R.id.noteList);
		assertEquals(2, list.getCount());
		NoteView newest = row(list, 0);
		assertEquals("call Bob", ((TextView) newest.findViewById(R.id.textNote)).getText().toString());
		assertTrue(((TextView) newest.findViewById(R.id.dateCollapsed)).getText().length() > 0);
		assertEquals("buy milk", row(list, 1).getNote().toString());

		Spinner spinner = activity.findViewById(R.id.spinnerCategory);
		assertEquals("Uncategorized", activity.getSelectedCategory());
		assertEquals(2, spinner.getCount());
		CategoryView work = (CategoryView) spinner.getAdapter().getView(1, null, spinner);
		assertEquals("Work", work.getCategory().getName());
		assertEquals(1, work.getCategory().getCount());
		CategoryView all = (CategoryView) spinner.getAdapter().getView(0, null, spinner);
		assertEquals(2, all.getCategory().getCount());
	}
}
