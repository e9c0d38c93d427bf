/*
 * Fills each chat row from a chats cursor with the chat name, the last message from
 * ChatMessageStore, and either a group icon or a placeholder. The chat id is stored as the row
 * view's tag, and ChatListActivity reads it back on click.
 */
package com.galtanix.lntotext;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galtanix.lntotext.data.ChatMessageStore;

public class ChatListAdapter extends ResourceCursorAdapter {

    private ChatMessageStore messageStore;
    private Bitmap groupIcon;
    private Bitmap placeholderIcon;

    public ChatListAdapter(Context context, Cursor cursor) {
        // The final false turns off automatic requery of this cursor.
        super(context, R.layout.chat_item, cursor, false);

        messageStore = ChatMessageStore.getInstance(context);
        // Both icons are decoded once here and shared by every row.
        groupIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.group);
        placeholderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.commons_placeholder);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Column 0 is _id, 1 is name and 2 is ingroup, in the order ChatListActivity queries them.
        long cid = cursor.getLong(0);

        // Store chat id
        view.setTag(cid);

        // Name
        TextView tvName = (TextView) view.findViewById(R.id.chat_item_name);
        tvName.setText(cursor.getString(1));

        // Last message
        TextView tvMsg = (TextView) view.findViewById(R.id.chat_item_msg);
        CharSequence msg = messageStore.getLastMessage(cid);
        // A chat with no stored message shows the no_msgs string instead.
        if (msg != null) {
            tvMsg.setText(msg);
        }
        else {
            tvMsg.setText(R.string.no_msgs);
        }

        // Avatar
        ImageView avatar = (ImageView) view.findViewById(R.id.chat_item_photo);
        // Only an ingroup value of 1 gets the group icon; any other value shows the placeholder.
        if (cursor.getInt(2) == 1) {
            avatar.setImageBitmap(groupIcon);
        }
        else {
            avatar.setImageBitmap(placeholderIcon);
        }
    }
}
