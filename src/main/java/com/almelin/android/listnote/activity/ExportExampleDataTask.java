package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;

import java.io.File;
import java.io.IOException;

/**
 * Copies the database, plus any -shm and -wal side files, to external storage as example data:
 * the first argument names the copy, the second the folder it goes in.
 */
final class ExportExampleDataTask extends AsyncTask<String, Void, Boolean> {

	private final ProgressDialog progressDialog;

	ManageData manageData;

	ExportExampleDataTask(ManageData manageDataIn) {
		super();
		manageData = manageDataIn;
		progressDialog = new ProgressDialog(manageData);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setMessage("Exporting example data...");
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(final String... names) {

		String filePath = Helper.getSqlDatabase().getPath();

		File exportDir = new File(Environment.getExternalStorageDirectory(), names[1]);

		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		try {
			ExportDatabaseTask.copyFile(new File(filePath), new File(exportDir, names[0]));

			for (String suffix : new String[] { "-shm", "-wal" }) {
				File sideFile = new File(filePath + suffix);
				if (sideFile.exists()) {
					ExportDatabaseTask.copyFile(sideFile, new File(exportDir, names[0] + suffix));
				}
			}

			return true;
		} catch (IOException e) {
			Log.e("ListNote", e.getMessage(), e);
		}

		return false;
	}

	@Override
	protected void onPostExecute(final Boolean success) {

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (success) {
			Toast.makeText(manageData, "Export successful!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(manageData, "Export failed", Toast.LENGTH_SHORT).show();
		}

	}

}
