/*
 * Lets the user pick a chat from the message database and returns the chosen chat's id to the
 * caller. onCreate queries the chats table, newest first, and binds the result through
 * ChatListAdapter, which tags each row with its chat id. A click reads that tag back and finishes
 * with the id as the "cid" extra.
 */
package com.galtanix.lntotext;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galtanix.commons.intent.DialogUtils;
import com.galtanix.lntotext.data.MessageDatabase;

public class ChatListActivity extends ListActivity {

    private SQLiteDatabase database;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list);

        try {
            MessageDatabase helper = MessageDatabase.getInstance(this);
            // When the helper is not ready, nothing is queried and the list stays without an
            // adapter.
            if (helper.isReady()) {
                database = helper.openReadableDatabase();
                // The column order matters: ChatListAdapter reads _id, name and ingroup by
                // position, as 0, 1 and 2.
                cursor = database.query("chats", new String[] {
                                "_id",
                                "name",
                                "ingroup" },
                        null, null, null, null,
                        "timestamp DESC");
                // With no rows, no adapter is set at all.
                if (cursor.getCount() > 0) {
                    setListAdapter(new ChatListAdapter(this, cursor));
                }
            }
        } catch (Exception ex) {

            // Show the exception
            DialogUtils.showAlert(this, ex.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database it came from.
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The tag is the Long chat id that ChatListAdapter.bindView set on this row.
        bundle.putLong("cid", (Long) v.getTag());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
