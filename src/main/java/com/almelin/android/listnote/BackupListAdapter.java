/*
 * Shows DatedCategory backups in a list, one backup_view row per backup. The first text view gets
 * the formatted date, and the second gets the note count with a singular or plural label. getItem
 * and getBackup both index the same list that was passed to ArrayAdapter.
 */
package com.almelin.android.listnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almelin.android.listnotefree.R;

import java.util.List;

public final class BackupListAdapter extends ArrayAdapter {
	
	protected Context context;
	protected int layoutResId;
	protected List items;
	
	public BackupListAdapter(Context context, List items) {
        super(context, R.layout.backup_view, items);
        this.context = context;
        this.layoutResId = R.layout.backup_view;
        this.items = items;
	}

	public final DatedCategory getBackup(int i) {
		return (DatedCategory) items.get(i);
	}

	@Override
	public final Object getItem(int index) {
		return getBackup(index);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root means the row's own root layout params are dropped, and
			// the ListView applies its defaults.
			view = vi.inflate(layoutResId, null);
		}
		DatedCategory currentNoteItem = (DatedCategory) items.get(position);
		// A null entry leaves the row unchanged, so a recycled view keeps showing the previous
		// backup's text.
		if (currentNoteItem != null) {
			TextView TextView01 = (TextView) view.findViewById(R.id.TextView01);
			TextView TextView02 = (TextView) view.findViewById(R.id.TextView02);
			int count = currentNoteItem.getNoteCount();
			String noteString = " " + context.getString(R.string.backup_array_adapter_notes);
			// Only a count of exactly 1 takes the singular string. For example, 0 and 2 both use
			// the plural one.
			if (count == 1) 
				noteString = " " + context.getString(R.string.backup_array_adapter_note);
			// The null checks let the adapter work with a layout that lacks either text view.
			if (TextView01 != null)
				TextView01.setText(currentNoteItem.getFormattedDate());
			if (TextView02 != null)
				TextView02.setText(Integer.toString(count) + noteString);
		}
		return view;
	}		

}
