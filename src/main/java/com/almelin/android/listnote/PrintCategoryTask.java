/*
 * Builds a category's text off the UI thread under a progress dialog that cannot be cancelled,
 * then prints it or shows an error toast. doInBackground keeps the name and the built text in
 * fields that onPostExecute reads once the work is done.
 */
package com.almelin.android.listnote;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.almelin.android.listnotefree.R;

/**
 * Print Category asynchronously so we don't block the system
 *
 */
public final class PrintCategoryTask extends 
		AsyncTask<String,String,Object> {
	public PrintCategoryTask(Context c) {
		context = c;
		progressDialog = new ProgressDialog(c);
	}
	
	// Show the dialog
	@Override
	protected void onPreExecute() {
		progressDialog.setMessage(context.getString(R.string.print_category_msg_pre));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected Object doInBackground(String[] params) {
		// params[0] is the category name, and params[1] goes to buildCategoryText as its second
		// argument.
		categoryName = params[0];
		output = Helper.buildCategoryText(params[0], params[1]);
		return null;
	}
	
	@Override
	protected void onPostExecute(Object value) {
		// always hide the dialog!
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		// show results/error
		if (Helper.isBlank(output)) {
			String errorMsg = context.getString(R.string.print_category_msg_error);
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}
		else {
			// The context must be an Activity, since it is cast here; the printed title is the
			// truncated category name.
			Helper.printNoteWithTitle((Activity) context, output, 
					Helper.truncateTitle(categoryName));
		}
	}
	
	private final ProgressDialog progressDialog;
	private Context context;
	private String categoryName;
	private String output; 
}
