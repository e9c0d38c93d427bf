/*
 * Keeps chat exports in a private SQLite file with a messages table and a chats table, behind one
 * process-wide instance. importFiles creates the schema when needed. It then parses each exported
 * text file line by line into chat rows and message rows, and records the newest imported time per
 * chat so a later import adds only newer messages. Each helper opens and closes its own
 * connection, and readers call openReadableDatabase only after isReady reports that the messages
 * table can be queried. importFiles does not throw its failures; it keeps them as text in
 * lastError.
 */
package com.galtanix.lntotext.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galtanix.commons.text2.Strings;
import com.galtanix.lntotext.Prefs;
import com.galtanix.lntotext.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageDatabase {
	private Context context;
	/**
	 * Cached result of hasMessages, on which isReady and openReadableDatabase depend; the
	 * constructor and importFiles refresh it and reset clears it.
	 */
	private boolean hasData;
	private File dbFile;
	private String lastError;
	
	/**
	 * Returns the chats row's timestamp, -1 for a chat just created by findOrCreateChat. It throws
	 * IllegalStateException when no row matches, and through openReadableDatabase when the
	 * database is not ready.
	 */
	private long getChatTimestamp(long id) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = openReadableDatabase();
			cursor = database.query("chats", new String[] { "timestamp" }, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
			throw new IllegalStateException();
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
	}
	
	private static MessageDatabase instance;
	
	/**
	 * Lazily creates one shared instance; the Context given on the first call is kept for every
	 * later caller.
	 */
	public synchronized static MessageDatabase getInstance(Context cxt) {
		if (instance != null) return instance;
		instance = new MessageDatabase(cxt);
		return instance;
	}
	
	private MessageDatabase(Context cxt) {
		this.context = cxt;
		dbFile = context.getDatabasePath("messages.db");
		hasData = hasMessages();
	}
	
	/**
	 * Looks up a string resource by name in another installed package and formats it with an empty
	 * argument. Any failure, such as an absent package or an unknown name, yields null, which
	 * importFiles treats as no title text.
	 */
	private String getLineString(String key) {
		try {
			Context lineContext = context.createPackageContext("jp.naver.line.android", Context.CONTEXT_IGNORE_SECURITY);
			if (lineContext != null) {
				int rid = lineContext.getResources().getIdentifier(key, "string", "jp.naver.line.android");
				return lineContext.getString(rid, "");
			}
		} catch (Exception e) { }	
		return null;
	}
	
	/**
	 * Returns the id of the chats row with exactly this name, or inserts one with timestamp -1 so
	 * that every message counts as new. It opens its own writable connection, separate from the
	 * one importFiles holds.
	 */
	private long findOrCreateChat(String name) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			cursor = database.query("chats", new String[] { "_id" }, "name=?", new String[] { name }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			} else {
				final ContentValues values = new ContentValues();
				values.put("name", name);
				values.put("timestamp", -1);
				values.put("ingroup", 0);
				return database.insert("chats", null, values);
			}
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();			
		}
	}
	
	/**
	 * True only when the file exists and the messages table can be queried; an unreadable file or
	 * a missing table throws and is reported as false, while an empty table still counts as true.
	 */
	private boolean hasMessages() {
		if (!dbFile.exists()) return false;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			try {
				database = openDatabase();
				cursor = database.query("messages", new String[] { "count(*)" }, null, null, null, null, null);
				cursor.moveToFirst();
			} finally {
				if (cursor != null) cursor.close();
				if (database != null) database.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs only when no file exists. On failure it records the error and deletes the partial file,
	 * so hasMessages reports false instead of finding a half-built schema.
	 */
	private void createDatabase() {
		if (dbFile.exists()) return;
		
		dbFile.getParentFile().mkdirs();
		
		lastError = null;
		SQLiteDatabase database = null;
		try {
			try {
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				database.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER NOT NULL, thread INTEGER NOT NULL, type INTEGER NOT NULL, name TEXT NOT NULL, data TEXT);");
				database.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, timestamp INTEGER NOT NULL, ingroup INTEGER NOT NULL);");
			} finally {
				if (database != null) database.close();
			}
		} catch (Exception e) {
			lastError = e.toString();
			if (dbFile.exists()) dbFile.delete();
		}
	}
	
	private SQLiteDatabase openDatabase() {
		// NO_LOCALIZED_COLLATORS lets a read-only connection open without the android_metadata
		// table.
		return SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	/**
	 * Deleting the file makes the next importFiles recreate an empty schema.
	 */
	public void reset() {
		hasData = false;
		lastError = null;
		if (dbFile.exists()) dbFile.delete();
	}
	
	/**
	 * Each file is imported on its own connection. A failure in one file is stored in lastError
	 * and the loop moves on, so only the last error of this import survives.
	 */
	public void importFiles(Uri[] paths) {
		lastError = null;
		createDatabase();
		hasData = hasMessages();
		
		// Stops when the tables cannot be queried; if creation just failed, lastError holds the
		// reason.
		if (!isReady()) return;
		
		// Header texts used to strip the title from the first line and to tell group exports from
		// one-to-one ones; each is null when unavailable.
		final String FILE_CONTENT_TITLE = getLineString("export_file_content_title");
		final String FILE_CONTENT_TITLE_INGROUP = getLineString("export_file_content_title_ingroup");

		// dateR matches a yyyy/MM/dd day header followed by a parenthesised part and keeps the
		// date; messageR splits time, sender and text on tabs; followupR only detects a line that
		// starts a new message.
		final Pattern dateR = Pattern.compile("^(\\d{4}/\\d{2}/\\d{2})\\(.*\\)$");
		final Pattern messageR = Pattern.compile("^(\\d{1,2}:\\d{2})\\t(.*)\\t(.*)");
		final Pattern followupR = Pattern.compile("^\\d{1,2}:\\d{2}\\t.*");
		final SimpleDateFormat dateF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		for (Uri path : paths) {
			String fileName = new File(path.getPath()).getName();
			SQLiteDatabase database = null;
		    BufferedReader reader = null;
		    String line;
		    String chatName;
			try {
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(path), "UTF-8"));
				
				line = reader.readLine();
				// Drops a UTF-8 byte order mark so the header comparison below can match.
				if (line.charAt(0) == '\ufeff') line = line.substring(1);
				boolean ingroup = false;
				if (FILE_CONTENT_TITLE_INGROUP != null && line.contains(FILE_CONTENT_TITLE_INGROUP)) {
					chatName = line.replace(FILE_CONTENT_TITLE_INGROUP, "").trim();
					ingroup = true;
				} else if (FILE_CONTENT_TITLE != null) {
					chatName = line.replace(FILE_CONTENT_TITLE, "").trim();
				} else {
					chatName = line;
				}
				final long chatId = findOrCreateChat(chatName);
				// Messages at or before this time are skipped, so re-importing an overlapping
				// export adds only newer ones: with a stored 10:00, lines at 09:59 and 10:00 are
				// skipped and 10:01 is stored.
				long timestamp  = getChatTimestamp(chatId);
				
				reader.readLine(); // skip the second header line
				
				String date = null;
				int count = 0;
				long last = -1;
				HashSet<String> names = new HashSet<String>();
				String myNameCandidate = Prefs.getMyName(context);
				// Set when the continuation loop has already read the next message or date line
				// into linePeek, so the outer loop handles that line instead of reading a new one.
				boolean lookahead = false;
				String linePeek = null;
				while (true) {
					if (lookahead) {
						// the line read past the end of the last message is processed next
						lookahead = false;
					} else {
						linePeek = reader.readLine();
						if (linePeek == null) break;
					}
					if (linePeek.length() == 0) continue;
					Matcher m = dateR.matcher(linePeek);
					if (m.matches()) {
						date = m.group(1);
						continue;
					} else if (date == null) continue;
					m = messageR.matcher(linePeek);
					if (m.matches()) {
						String time = m.group(1);
						// Pads a one-digit hour, so 9:05 becomes 09:05, and dateF parses it with
						// seconds fixed at :00 in the default time zone.
						if (time.length() < 5) time = "0" + time;
						last = dateF.parse(date + " " + time + ":00").getTime();
						// A skipped message's continuation lines match neither pattern in the
						// outer loop and are dropped there.
						if (last <= timestamp) continue;
						String name = m.group(2);
						names.add(name);
						String data = m.group(3);
						String nextLine = null;
						// Appends following lines, blank ones included, to the message text until
						// a line starts a new message or a new day.
						while((nextLine = reader.readLine()) != null) {
							final Matcher mm = dateR.matcher(nextLine);
							if (!followupR.matcher(nextLine).matches() && !mm.matches()) {
								data += "\n" + nextLine;
							} else {
								linePeek = nextLine;
								lookahead = true;
								break;
							}
						}
						// Type 1 marks the device owner's messages. In a group, only the
						// remembered name counts. In a one-to-one chat the title contains the
						// partner's name, so any other sender is taken as the owner and
						// remembered.
						int type = 0;
						if (ingroup) {
							if (myNameCandidate != null && myNameCandidate.equals(name)) type = 1;
						} else {
							if (!chatName.contains(name)) {
								type = 1;
								myNameCandidate = name;
							}
						}
						final ContentValues values = new ContentValues();
						values.put("timestamp", last);
						values.put("thread", chatId);
						values.put("type", type);
						values.put("name", name);
						values.put("data", data);
						database.insert("messages", null, values);
						count++;
					}
				}
				// When the header did not mark a group, more than two distinct senders make it
				// one.
				if (!ingroup) {
					if (names.size() > 2) {
						ingroup = true;
					} else if (chatName.indexOf(',') != -1 && names.size() > 0) { 
						// a comma in the chat name means a group unless it belongs to a single sender's name
						ingroup = true;
						for (String name : names) {
							if (chatName.contains(name) && name.indexOf(',') != -1) {
								ingroup = false;
								break;
							}
						}
					}
				}
				// Only a file that stored at least one message updates the chat. last is the time
				// of the final message line read, which is the newest in a file ordered by time.
				if (count > 0) {
					final ContentValues values = new ContentValues();
					if (last != -1) values.put("timestamp", last);
					values.put("ingroup", ingroup ? 1 : 0);
					database.update("chats", values, "_id=?", new String[] { String.valueOf(chatId) });
				}
				// Saved so that later group imports can recognise the owner's messages by name.
				if (myNameCandidate != null) Prefs.setMyName(context, myNameCandidate);
				Prefs.setLastImportFile(context, fileName);
			} catch (Exception e) {
				// This text replaces any earlier error, and rows already inserted from this file
				// stay, since no transaction wraps them.
				lastError = e.toString();
			} finally {
				Strings.closeQuietly(reader);
				if (database != null) database.close();
			}
		}
	}
	
	public String getLastError() {
		return lastError;
	}
	
	public String getLastImportedLabel() {
		String lastFile = Prefs.getLastImportFile(context);
		return lastFile != null ?
				context.getString(R.string.last_imported_file, lastFile) :
				context.getString(R.string.last_imported_file_none);	
	}
	
	public boolean isReady() {
		return hasData;
	}
	
	/**
	 * Throws IllegalStateException until an import has made the data ready; each call opens a new
	 * read-only connection, which the caller must close.
	 */
	public SQLiteDatabase openReadableDatabase() {
		if (!isReady()) throw new IllegalStateException();
		return openDatabase();
	}
}
