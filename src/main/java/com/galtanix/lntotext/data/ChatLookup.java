package com.galtanix.lntotext.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One text per chat id, read from the database once and kept until reset.
 */
abstract class ChatLookup {
	private Context context;
	private Map<Long, String> values = new HashMap<Long, String>();

	ChatLookup(Context cxt) {
		this.context = cxt;
	}

	/**
	 * The column of the first row that the selection, with the chat id as its one argument,
	 * finds; null when there is none or while the database holds nothing.
	 */
	protected synchronized String lookup(long cid, String table, String column, String selection, String orderBy) {
		if (!values.containsKey(cid)) {
			MessageDatabase helper = MessageDatabase.getInstance(context);
			if (!helper.isReady()) return null;
			SQLiteDatabase database = helper.openReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = database.query(table, new String[] { column }, selection, new String[] { String.valueOf(cid) }, null, null, orderBy, "1");
				values.put(cid, cursor.moveToFirst() ? cursor.getString(0) : null);
			} finally {
				if (cursor != null) cursor.close();
				database.close();
			}
		}
		return values.get(cid);
	}

	public synchronized void reset() {
		values.clear();
	}
}
