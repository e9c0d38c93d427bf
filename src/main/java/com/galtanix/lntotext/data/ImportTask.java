/*
 * Runs an import on a background thread and shows a blocking spinner dialog while it works. When
 * it finishes it closes the dialog, starts the given SearchTask and shows the database's last
 * error if there is one.
 */
package com.galtanix.lntotext.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galtanix.commons.intent.DialogUtils;
import com.galtanix.lntotext.R;

public class ImportTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;
	private MessageDatabase database;
	private Uri[] uris;
	private SearchTask nextTask;
	private ProgressDialog progressDialog;
	
	public ImportTask(Context cxt, MessageDatabase db, Uri[] uris, SearchTask nextTask) {
		this.context = cxt;
		this.database = db;
		this.uris = uris;
		this.nextTask = nextTask;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		ChatFilterStore.getInstance(context).reset();
		ChatMessageStore.getInstance(context).reset();
		database.importFiles(uris);
		// The result reports whether the messages table can now be queried; onPostExecute ignores
		// it and checks getLastError instead.
		return database.isReady();
	}
	
	@Override
	protected void onPreExecute() {
		this.progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading_msg), true);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		// An AsyncTask instance can be executed only once, so each import needs a fresh
		// SearchTask; it runs even after a failure, so the count and labels are refreshed either
		// way.
		nextTask.execute();
		if (database.getLastError() != null) {
			DialogUtils.showAlert(context, database.getLastError());
		}
	}
}
