/*
 * Copies the app's SQLite database file to a folder on external storage on a worker thread while a
 * progress dialog shows. The main file is saved under a name stamped to the minute, and the -wal
 * and -shm side files, when present, under that name with those suffixes. onPostExecute closes the
 * dialog and shows a toast chosen by the Boolean from doInBackground.
 */
package com.almelin.android.listnote.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.almelin.android.listnote.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

final class ExportDatabaseTask extends AsyncTask<Void, Void, Boolean> {

	private final ProgressDialog progressDialog;

	ManageData manageData;

	ExportDatabaseTask(ManageData manageDataIn) {
		super();
		manageData = manageDataIn;
		progressDialog = new ProgressDialog(manageData);
	}

	// can use UI thread here
	@Override
	protected void onPreExecute() {
		progressDialog.setMessage("Exporting database...");
		progressDialog.show();
	}

	// automatically done on worker thread (separate from UI thread)
	@Override
	protected Boolean doInBackground(final Void... args) {

		String filePath = Helper.getSqlDatabase().getPath();

		File dbFile = new File(filePath);

		// SQLite keeps its write-ahead log and shared-memory files beside the database with these
		// suffixes; the log can hold changes not yet written into the main file, so both are
		// copied too.
		File dbWalFile = new File(filePath + "-wal");
		File dbShmFile = new File(filePath + "-shm");

		File exportDir = new File(Environment.getExternalStorageDirectory(), "123Test");

		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		// The pattern yields names like "Backup-Mar-5-2024_15-07" on a 24-hour clock.
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getInstance();
		Date date = new Date();

		sdf.applyPattern("MMM-d-yyyy_HH-mm");

		String backupFileName = "Backup-" + sdf.format(date);

		// Two exports in the same minute get the same name, and the later copy overwrites the
		// earlier one, since FileOutputStream truncates the file it opens.
		File file = new File(exportDir, backupFileName);

		try {

			file.createNewFile();

			copyFile(dbFile, file);

			if (dbShmFile.exists()) {
	            copyFile(dbShmFile, new File(exportDir, backupFileName + "-shm"));
	        }

	        if (dbWalFile.exists()) {
	            copyFile(dbWalFile, new File(exportDir, backupFileName + "-wal"));
	        }

			return true;
		} catch (IOException e) {
			// Any IOException during the copies ends the run as failed; files already copied are
			// left in place.
			Log.e("ListNote", e.getMessage(), e);
		}

		return false;
	}

	// can use UI thread here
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

	/**
	 * Copies the whole of src into dst with one channel transfer from position 0, and closes both
	 * channels even when the transfer throws.
	 */
	static void copyFile(final File src, final File dst) throws IOException {
	        FileChannel inChannel = new FileInputStream(src).getChannel();
	        FileChannel outChannel = new FileOutputStream(dst).getChannel();

	        try {
	            inChannel.transferTo(0, inChannel.size(), outChannel);
	        } finally {
	            if (inChannel != null)
	                inChannel.close();
	            if (outChannel != null)
	                outChannel.close();
	        }
	    }

}
