package com.galtanix.lntotext.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.galtanix.lntotext.DialogHelper;
import com.galtanix.lntotext.Prefs;
import com.galtanix.lntotext.export.ExportWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Counts and reads the messages that match the filters last set. A time or chat id of -1 is off;
 * type 0 is all messages, 1 the received ones (messages.type 0) and 2 the sent ones (type 1).
 */
public class MessageQuery {
	private static String selection;
	private static String[] selectionArgs;

	public static synchronized void setFilters(Context context, long startTime, long endTime, long cid, int type) {
		List<String> where = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		if (startTime != -1) {
			where.add("timestamp>=?");
			args.add(String.valueOf(startTime));
		}
		if (endTime != -1) {
			where.add("timestamp<=?");
			args.add(String.valueOf(endTime));
		}
		if (cid != -1) {
			where.add("thread=?");
			args.add(String.valueOf(cid));
		}
		if (type == 1 || type == 2) {
			where.add("type=?");
			args.add(String.valueOf(type - 1));
		}
		selection = where.isEmpty() ? null : android.text.TextUtils.join(" AND ", where);
		selectionArgs = args.toArray(new String[args.size()]);
	}

	public static synchronized int count(Context context) {
		SQLiteDatabase database = MessageDatabase.getInstance(context).openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("messages", new String[] { "count(*)" }, selection, selectionArgs, null, null, null);
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) cursor.close();
			database.close();
		}
	}

	/**
	 * Writes the matching messages in Prefs.getSortOrder order, with the chat's name as number,
	 * and posts the number written so far to the handler after each one.
	 */
	public static synchronized void export(Context context, ExportWriter writer, Handler handler) {
		ChatFilterStore chats = ChatFilterStore.getInstance(context);
		SQLiteDatabase database = MessageDatabase.getInstance(context).openReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("messages", new String[] { "timestamp", "type", "name", "data", "thread" },
					selection, selectionArgs, null, null, Prefs.getSortOrder(context));
			int written = 0;
			while (cursor.moveToNext()) {
				writer.writeMessage(new Date(cursor.getLong(0)), cursor.getInt(1), chats.getChatName(cursor.getLong(4)),
						cursor.getString(2), cursor.getString(3));
				DialogHelper.sendProgressMessage(handler, ++written);
			}
		} finally {
			if (cursor != null) cursor.close();
			database.close();
		}
	}
}
