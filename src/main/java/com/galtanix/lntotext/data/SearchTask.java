/*
 * Each instance takes the filters it reads and the views it updates. onPreExecute disables export
 * and shows a searching message. doInBackground hands the filters to MessageQuery and counts.
 * onPostExecute writes the result back on the UI thread.
 */
package com.galtanix.lntotext.data;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import com.galtanix.commons.util.DateFilter;
import com.galtanix.commons.util.NumberFormatUtils;
import com.galtanix.lntotext.ChatFilter;
import com.galtanix.lntotext.R;
import com.galtanix.lntotext.TypeFilter;

/**
 * Counts messages matching the current filters in the background, then updates the count text,
 * export button and last-import label.
 */
public class SearchTask extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private TextView countText;
	private TextView lastImportText;
	private Button exportButton;
	private ChatFilter chatFilter;
	private DateFilter dateFilter;
	private TypeFilter typeFilter;
	
	public SearchTask(Context cxt, ChatFilter chatFilter, DateFilter dateFilter, TypeFilter typeFilter, Button exportButton, TextView countText, TextView lastImportText) {
		this.context = cxt;
		this.chatFilter = chatFilter;
		this.dateFilter = dateFilter;
		this.typeFilter = typeFilter;
		this.exportButton = exportButton;
		this.countText = countText;
		this.lastImportText = lastImportText;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// -1 means no database is ready; onPostExecute then shows zero without reloading the chat
		// filter.
		int count = -1;
		if (MessageDatabase.getInstance(context).isReady()) {
			MessageQuery.setFilters(context, dateFilter.getStartTime(), dateFilter.getEndTime(), chatFilter.getCId(), typeFilter.getType());
			count = MessageQuery.count(context);
		}
		return count;
	}
	
	@Override
	protected void onPreExecute() {
		exportButton.setEnabled(false);
		countText.setText(R.string.searching);
	}
	
	@Override
	protected void onPostExecute(Integer count) {
		if (count >= 0) {
			// The raw count chooses the plural form, while the shown number is grouped, so 12345
			// appears as 12,345.
			countText.setText(context.getResources().getQuantityString(R.plurals.found_msg, count, NumberFormatUtils.formatNumber("#,##0", count)));
			chatFilter.reloadCId();
		} else {
			countText.setText(context.getResources().getQuantityString(R.plurals.found_msg, 0, String.valueOf(0)));
		}
		// Export stays disabled for a count of zero or -1.
		exportButton.setEnabled(count > 0);
		MessageDatabase db = MessageDatabase.getInstance(context);
		lastImportText.setText(db.getLastImportedLabel());
	}
}
