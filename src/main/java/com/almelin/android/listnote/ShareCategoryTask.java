/*
 * Builds a category's share text off the UI thread while a non-cancelable progress dialog is
 * shown. The result reaches onPostExecute through a field, which then either shares the text or
 * shows an error toast when it is blank.
 */
package com.almelin.android.listnote;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.almelin.android.listnotefree.R;

public final class ShareCategoryTask extends AsyncTask<String, Void, Void>
{
	private final ProgressDialog progressDialog;
	private String result;
	private Context context;

	public ShareCategoryTask(Context context)
	{
		this.context = context;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected final Void doInBackground(String... parameters)
	{
		// Needs at least two parameters, passed in order to Helper.buildCategoryText; fewer throw
		// ArrayIndexOutOfBoundsException.
		result = Helper.buildCategoryText(parameters[0], parameters[1]);
		return null;
	}

	@Override
	protected final void onPostExecute(Void result)
	{
		if (progressDialog.isShowing()) progressDialog.dismiss();

		// The parameter shadows the field, so this.result is used to read the built text.
		if (Helper.isBlank(this.result)) Toast.makeText(context, context.getString(R.string.share_category_msg_error), Toast.LENGTH_SHORT).show();
		else Helper.shareText(context, this.result);
	}

	@Override
	protected final void onPreExecute()
	{
		progressDialog.setMessage(context.getString(R.string.share_category_msg_pre));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
