/*
 * Adapts a note cursor to NoteView rows: newView builds a row from the cursor's current note, and
 * bindView reloads a recycled row with another note. Both pass on the listener stored by
 * setListener.
 */
package com.almelin.android.listnote;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.almelin.android.listnote.database.NoteDatabaseAdapter;

public final class NoteCursorAdapter extends CursorAdapter
{	
	private int selectedPosition = Integer.MIN_VALUE;
	private NoteViewListener listener = null;

	public NoteCursorAdapter(Context context, Cursor cursor)
	{
	    super(context, cursor);
	}
	
	public final void setListener(NoteViewListener listener) 
	{
		this.listener = listener;
	}

	/**
	 * resetView runs last because it reads the newly set note to restore star, colors,
	 * strike-through and any remembered expansion.
	 */
	@Override
    public final void bindView(View view, Context context, Cursor cursor)
    {	
		((NoteView) view).setNote(NoteDatabaseAdapter.cursorToNote(cursor));
		((NoteView) view).setListener(listener);
        ((NoteView) view).resetView();
	}
	
	@Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {		
		NoteView noteView = new NoteView(context, NoteDatabaseAdapter.cursorToNote(cursor));
		noteView.setListener(listener);
        return noteView;
    }
}
