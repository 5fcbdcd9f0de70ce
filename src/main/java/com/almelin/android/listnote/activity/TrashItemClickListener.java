package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Makes a plain tap on a trash row open that row's context menu, the same menu a long press would
 * bring up.
 */
final class TrashItemClickListener implements AdapterView.OnItemClickListener {

	final ManageTrash manageTrash;

	TrashItemClickListener(ManageTrash manageTrashIn) {
		manageTrash = manageTrashIn;
	}

	public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		v.showContextMenu();
	}

}
