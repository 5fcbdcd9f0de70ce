package com.almelin.android.listnote.activity;

import android.view.View;
import android.widget.Toast;

/**
 * Starts an ExportDatabaseTask when external storage is available; otherwise a short toast says
 * the export cannot run, and nothing is written.
 */
final class ExportDataClickListener implements View.OnClickListener {

	final ManageData manageData;

	ExportDataClickListener(ManageData manageDataIn) {
		manageData = manageDataIn;
	}

	@Override
	public final void onClick(View view) {

		// Check that the SDCard is mounted
		if (ManageData.isExternalStorageAvailable()) {

			(new ExportDatabaseTask(manageData)).execute();

		} else {

			Toast.makeText(manageData, "External storage is not available, unable to export data.",
					Toast.LENGTH_SHORT).show();

		}

	}

}
