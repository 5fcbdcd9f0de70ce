/*
 * Feeds a list of ListItem objects to a list view, filling each row's two text views with an
 * item's title and subtitle.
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

/* List adapter showing each item's title and subtitle */
public final class ItemListAdapter extends ArrayAdapter {
	public ItemListAdapter(Context context,  List<ListItem> items) {
		super(context, R.layout.file_view, items);
		this.context = context;
		this.layoutId = R.layout.file_view;
		this.items = items;
	}

	public ListItem getItemAt(int position) {
		// Casts from the raw list, so any element that is not a ListItem throws ClassCastException
		// here.
		return (ListItem) items.get(position);
	}

	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        // A recycled row is reused as is and only its texts are rewritten; otherwise a new one is
        // inflated from the file_view layout.
        if (view == null) { 
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layoutId, null);
        }

        ListItem item = getItemAt(position);
        if (item != null) {
                TextView t1 = (TextView) view.findViewById(R.id.TextView01);
                TextView t2 = (TextView) view.findViewById(R.id.TextView02);

                // Either text view may be absent from the layout, and a missing one is simply left
                // unset.
                if(t1 != null)
                        t1.setText(item.getTitle());
                if(t2 != null)
                        t2.setText(item.getSubtitle());
        }

        return view;
	}
	
	protected List items;
	protected int layoutId;
	protected Context context;
}
