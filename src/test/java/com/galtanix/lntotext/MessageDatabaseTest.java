/*
 * Tests the message database directly, without screens: importing from file Uris, counting through
 * MessageQuery filters, parsing of multi-line and own messages, skipping duplicates on re-import,
 * marking groups, and the last-error state. Each test starts from fresh singletons and one
 * imported two-person history of three messages over two days. MessageQuery.setFilters stores the
 * filters on the context before count reads them, so the two calls must stay in that order. Filter
 * times are parsed in the JVM's default time zone at minute precision.
 */
package com.galtanix.lntotext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.galtanix.lntotext.data.ChatFilterStore;
import com.galtanix.lntotext.data.ChatMessageStore;
import com.galtanix.lntotext.data.MessageDatabase;
import com.galtanix.lntotext.data.MessageQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {
    private Context context;
    private MessageDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        database = MessageDatabase.getInstance(context);
        database.importFiles(new Uri[] { TestSupport.writeFile(context.getCacheDir(), "alice.txt", TestSupport.HISTORY) });
    }

    /**
     * A value of -1 for start, end or chat id means no limit, and type 0 means all messages, as
     * the first count of 3 shows.
     */
    private int count(long start, long end, long cid, int type) {
        MessageQuery.setFilters(context, start, end, cid, type);
        return MessageQuery.count(context);
    }

    private long time(String text) throws Exception {
        // The pattern has no zone, so the default time zone applies; "2024/01/02 00:00" is local
        // midnight.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).parse(text).getTime();
    }

    @Test
    public void importedMessagesAreCountedUnderEachFilter() throws Exception {
        assertNull(database.getLastError());
        assertEquals(3, count(-1, -1, -1, 0));
        // Type filter 1 counts the other person's two messages and type 2 the user's one, which
        // adds up to the 3 in total.
        assertEquals(2, count(-1, -1, -1, 1));
        assertEquals(1, count(-1, -1, -1, 2));
        assertEquals(3, count(-1, -1, 1, 0));
        // The imported chat has id 1, so chat id 2 matches nothing.
        assertEquals(0, count(-1, -1, 2, 0));
        assertEquals(1, count(time("2024/01/02 00:00"), -1, -1, 0));
        // The end bound of 09:06 counts both first-day messages, so a message exactly at the end
        // time is included.
        assertEquals(2, count(-1, time("2024/01/01 09:06"), -1, 0));
        // All filters combine: the first day, chat 1 and type 1 leave the single 09:05 message.
        assertEquals(1, count(time("2024/01/01 00:00"), time("2024/01/01 23:59"), 1, 1));
        assertEquals("Chat history with Alice", ChatFilterStore.getInstance(context).getChatName(1));
        assertEquals("Bye", ChatMessageStore.getInstance(context).getLastMessage(1));
        // The first argument is only the message shown if the assertion fails.
        assertEquals("last_imported_file", context.getString(R.string.last_imported_file, "alice.txt"), database.getLastImportedLabel());
    }

    @Test
    public void parseKeepsMultiLineMessagesAndMarksOwnMessages() {
        SQLiteDatabase db = database.openReadableDatabase();
        // Ordered by _id, so cursor positions follow import order: position 0 is the first message
        // and position 1 the second.
        try (Cursor cursor = db.query("messages", new String[] { "name", "type", "data" }, null, null, null, null, "_id")) {
            cursor.moveToPosition(1);
            assertEquals("Bob", cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
            // The line without a time is joined to the message before it with a line break.
            assertEquals("Hi there\nsecond line", cursor.getString(2));
            cursor.moveToPosition(0);
            // The other person's message is stored with type 0.
            assertEquals(0, cursor.getInt(1));
        } finally {
            db.close();
        }
    }

    @Test
    public void reimportAddsNothingAndThreeSendersMakeAGroup() throws Exception {
        // The same content under another file name adds nothing, so duplicates are detected by
        // content rather than by file name.
        database.importFiles(new Uri[] { TestSupport.writeFile(context.getCacheDir(), "again.txt", TestSupport.HISTORY) });
        assertEquals(3, count(-1, -1, -1, 0));

        database.importFiles(new Uri[] { TestSupport.writeFile(context.getCacheDir(), "group.txt",
                "Friends\nSaved\n2024/02/01(Thu)\n8:00\tAnn\ta\n8:01\tBen\tb\n8:02\tCid\tc\n") });
        // The group adds its three new messages to the earlier three.
        assertEquals(6, count(-1, -1, -1, 0));
        SQLiteDatabase db = database.openReadableDatabase();
        // A chat with three different senders is stored with ingroup set to 1.
        try (Cursor cursor = db.query("chats", new String[] { "ingroup" }, "name=?", new String[] { "Friends" }, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void aFailedImportsErrorIsClearedByTheNextImport() throws Exception {
        database.importFiles(new Uri[] { TestSupport.writeFile(context.getCacheDir(), "empty.txt", "") });
        assertNotNull(database.getLastError());
        // This import adds no new rows, because its content is a duplicate, and still clears the
        // previous error.
        database.importFiles(new Uri[] { TestSupport.writeFile(context.getCacheDir(), "again.txt", TestSupport.HISTORY) });
        assertNull(database.getLastError());
    }
}
