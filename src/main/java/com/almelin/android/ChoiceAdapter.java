/*
 * Adapts a list of strings into single-choice rows, using the platform's
 * select_dialog_singlechoice layout. getCount and getItem read the backing list directly, and
 * getItemId returns the position. getView inflates a row only when no recycled view is passed,
 * then sets the text of its CheckedTextView.
 */
package com.almelin.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public final class ChoiceAdapter extends BaseAdapter {

    /**
     * Each element is cast to String in getView, so an element of another type throws
     * ClassCastException when its row is drawn.
     */
    private ArrayList items;
    private Context context;
    private LayoutInflater inflater;

    public ChoiceAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        CheckedTextView checkedTextView;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params from the
            // parent, while leaving the ListView to attach the row itself.
            rowView = inflater.inflate(android.R.layout.select_dialog_singlechoice, parent, false);
            checkedTextView  = (CheckedTextView) rowView.findViewById(android.R.id.text1);
            // Turns off ellipsizing so long choices are not cut short. This runs only on a fresh
            // inflate, because recycled rows keep the setting.
            checkedTextView.setEllipsize(null);
        } else {
            rowView = convertView;
            checkedTextView = (CheckedTextView) rowView.findViewById(android.R.id.text1);
        }
        checkedTextView.setText((String) this.getItem(position));
        return rowView;
    }

}
